/*
 * Shows the apps stored in TargetAppDB and lets the user add more through a multi-select dialog of
 * installed apps, with two switches that start or stop the server and global activation through
 * ServerManager. A selection in the dialog goes to ItemSelectionListenerImp, then addApp writes to
 * TargetAppDB (ExceptionAppDB in global mode), then refreshList runs a ReadAppsTask, whose
 * listener hands the rows to the adapter. Server state changes arrive as ServerFlags changes in
 * ServerStateListener, and onServerStateChanged re-syncs the switches on the UI thread. The nested helpers hold the
 * fragment only weakly and check isAdded before using it. onCreate must build the helpers before
 * initView and onActivityCreated use them.
 */
package com.privenex.screenshotblocker.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppController;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.ExceptionAppDB;
import com.privenex.screenshotblocker.db.TargetAppDB;
import com.privenex.screenshotblocker.events.AppSelectedEvent;
import com.privenex.screenshotblocker.model.TargetAppEntry;
import com.privenex.screenshotblocker.permission.OverlayPermission;
import com.privenex.screenshotblocker.permission.PermissionManager;
import com.privenex.screenshotblocker.pro.ProConfig;
import com.privenex.screenshotblocker.pro.ProHelper;
import com.privenex.screenshotblocker.server.ServerFlags;
import com.privenex.screenshotblocker.server.ServerManager;
import com.privenex.screenshotblocker.shared.DividerItemDecoration;
import com.privenex.screenshotblocker.ui.listDialog.DefaultListDialog;
import com.privenex.screenshotblocker.ui.listDialog.Entry;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.PrefsHelperAbstract;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainFragment extends Fragment {
	public static String TAG = MainFragment.class.getSimpleName();

	
	View mGlobalActivationPanel;
	
	protected RecyclerView mListView;
	protected TargetAppsAdapter mAdapter;
	
	/**
	 * Stays null until selectApp first runs, which is why onResume and onPause check it for null.
	 */
	protected  DefaultListDialog mInstalledAppsDialog;
	protected  ItemSelectionListenerImp mItemSelectionListener;
	protected  InstalledAppsFactory mInstalledAppsFactory;
	
	/**
	 * Reacts only to the server-started, server-activated and global-activation preference keys.
	 */
	ServerStateListener mServerStateListener;
	
	protected  SwitchCompat mStartBtn;
	protected  SwitchCompat mGlobalActivationBtn;
	
	AppCompatDialog mRequestOverlayPermissionDialog;
	protected  AppCompatDialog mRequestUsageStatsPermissionDialog;
	

	/**
	 * This is the application context, not the activity. The nested helper constructors copy it,
	 * so it must be set before they are created.
	 */
	Context mContext;
    /**
     * Created on the thread that runs onCreate, the main thread, so runnables posted to it can
     * touch views.
     */
    protected Handler mUiHandler;
    
    /**
     * The host activity must implement AppController, or this cast throws ClassCastException.
     */
    protected AppController mClientController;
    
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.log(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mContext = getActivity().getApplicationContext();
			
		mUiHandler = new Handler();	
		mInstalledAppsFactory = new InstalledAppsFactory(this);
		
		mItemSelectionListener = new ItemSelectionListenerImp(this);
		mRequestUsageStatsPermissionDialog = PermissionManager.createRequestUsageStatsPermissionDialog(this);
		mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(this);
		
		mClientController = (AppController) getActivity();

		
		mServerStateListener = new ServerStateListener(this);
		// From here on, server state changes reach onServerStateChanged through a weak reference.
		ServerFlags.i().addPrefsListener(mServerStateListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								  Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_main, container, false);	
		initView(fragment);
		return fragment;
	}

	protected void initView(View fragment) {
		LogHelper.log(TAG,"initView");

	
		// The list and add-button ids come from the library's R class, not the app's.
		mListView = fragment.findViewById(com.privenex.taflib.R.id.list);
		mAddBtn = fragment.findViewById(com.privenex.taflib.R.id.add);
		
		mStartBtn = fragment.findViewById(R.id.start_server);
		mGlobalActivationPanel = fragment.findViewById(R.id.global_activation_panel);
		mGlobalActivationBtn = fragment.findViewById(R.id.global_activation);
		
		mAdapter = new TargetAppsAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setHasFixedSize(true);
		mListView.setLayoutManager(new LinearLayoutManager(mContext));
		mListView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL));

		registerForContextMenu(mListView);
		
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectApp();	
			}
		});
		
		
		mGlobalActivationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
	        	
	        	// Skips clicks that already match the server state. The setChecked calls in
	        	// onResume and onServerStateChanged then only redraw the switch and never start or
	        	// stop anything.
	        	if (checked != ServerManager.isGloballyActivated() ) {
	        			        	
		        	// The free version may not turn on global activation. It shows the upgrade
		        	// alert and reverts the switch. Reverting re-enters this listener with false,
		        	// which equals the current state, so nothing else runs.
		        	if( checked && !App.isPro()){
		        		ProHelper.alertMaxAppsRestriction(getActivity(), new Runnable() {
		    				public void run() {
		    					mClientController.upgrader().upgrade();
		    				}
		    			});
		        		
		        		 mGlobalActivationBtn.setChecked(false);
		        	}
		        	else if (checked && !ServerManager.isStarted()){	        		
		        		mGlobalActivationBtn.setChecked(false);		       
		            }
		        	else{		        		
			        	if ( checked != ServerManager.isGloballyActivated() ) {
				        	if(checked){	        		
				        		ServerManager.startGlobalActivation();
				        	}
				        	else  ServerManager.stopGlobalActivation();
				        	
						
					}			        	
		        	}
	       	}
        }
		});
		
		
		
		mStartBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
	        	if (checked != ServerManager.isStarted()) {
		        	
		        	if(checked){
		        		LogHelper.log(TAG,"mStartBtn  onCheckedChanged " + checked);
			        	
		        		if (!ServerManager.isStarted()){
			        		
		               	 // Usage-stats permission is checked before overlay permission. Each
		               	 // missing permission shows its own dialog and reverts the switch, and the
		               	 // server starts only when both are granted.
		               	 if (!PermissionManager.hasUsageStatsPermissionGranted()) {
		            		 mRequestUsageStatsPermissionDialog.show();
		            		 mStartBtn.setChecked(false);
		               	 }
			        	 else if (checked && !OverlayPermission.hasOverlayPermissionGranted()) {
		                  	mRequestOverlayPermissionDialog.show();
		                  	mStartBtn.setChecked(false);
		                    
		                 } 
		        		 else {
		                	ServerManager.start();
		            	}
		        		
		           }
		        	
		        }
		        else{
			        // Unchecking the global switch fires its listener. That listener calls
			        // stopGlobalActivation if global activation is still on, so stopping the
			        // server also stops global activation.
			        ServerManager.stop();
			        mGlobalActivationBtn.setChecked(false);
		        }	        	
	        }
		}
		});
	}
	
	
	/**
	 * EventBus delivers AppSelectedEvent here. Removing the sticky event keeps the next
	 * register in onResume from delivering it again.
	 */
	@Subscribe(sticky = true)
	public void onEvent(AppSelectedEvent event){
        EventBus.getDefault().removeStickyEvent(event);
        refreshList();
    }
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.log(TAG,"onActivityCreated");
		
		AppCompatActivity activity = ((AppCompatActivity)getActivity());
		
		 activity.getSupportActionBar().setTitle(ProHelper.getAppTitle(activity));
		 
        ViewHelper.fixViewGroupRtl(mContext, getView());

        refreshList();
        
        
        // Syncs the switches to the server. The listener guards leave the server untouched.
        mStartBtn.setChecked( ServerManager.isStarted());
        mGlobalActivationBtn.setChecked( ServerManager.isGloballyActivated());
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.log(TAG,"onResume");

              
        
        // A dialog made by an earlier selectApp gets the selection listener added again on resume.
        if (mInstalledAppsDialog != null)
        	mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
    
        // Registering as sticky delivers an AppSelectedEvent that was posted while the fragment
        // was paused.
        EventBus.getDefault().register(this);

	    // Server state may have changed while the fragment was paused.
	    mStartBtn.setChecked( ServerManager.isStarted());
	    mGlobalActivationBtn.setChecked( ServerManager.isGloballyActivated());
	}


    @Override
	public void onPause() {
		super.onPause();
		LogHelper.log(TAG,"onPause");
		
		
        // Pairs with register in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);

      
        // The permission dialogs are hidden, not dismissed, so the same instances can be shown
        // again.
        if (mRequestUsageStatsPermissionDialog.isShowing()) 
        	mRequestUsageStatsPermissionDialog.hide();
        if (mRequestOverlayPermissionDialog.isShowing()) 
        	mRequestOverlayPermissionDialog.hide();
        
       if ( mInstalledAppsDialog != null && mInstalledAppsDialog.isShowing())
        	mInstalledAppsDialog.dismiss();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.log(TAG,"onDestroy");
		ServerFlags.i().removePrefsListener(mServerStateListener);
		
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_target_apps, menu);

    }
    
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
    

    
    protected FloatingActionButton mAddBtn;


	/**
	 * Orders entries by title with a Collator for the default locale, so letters sort as that
	 * locale expects rather than by raw character codes.
	 */
	protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };
    


    /**
     * Supplies DefaultListDialog with its entries and icons. When the fragment has gone or is
     * detached, it returns null.
     */
    static class InstalledAppsFactory implements DefaultListDialog.EntryFactory{
    	Context mContext;
    	 WeakReference<MainFragment> mOuterPtr;
    	 
    	 public InstalledAppsFactory(MainFragment outer){
    		 mContext = outer.mContext;
    		 mOuterPtr = new WeakReference<MainFragment>(outer);
    	 }

		@Override
		public Drawable buildIcon(Entry entry) {
			MainFragment outer = mOuterPtr.get();
			Drawable icon = null;

			// Without a live, attached fragment the entry gets no icon.
			if(outer != null && outer.isAdded()){
				String id = entry.getId();
				icon = PackageHelper.getAppIcon(outer.mContext,id);
			}
		
			return  icon;
		}
		
		@Override
		public Drawable buildEndIcon(Entry entry) {
			return null;
		}

		@Override
		public List<Entry> buildEntries() {
			MainFragment outer =  mOuterPtr.get();
			List<Entry> entries = null;
			
			 if(outer != null && outer.isAdded()){
				 entries = new ArrayList<Entry>();
				
				 List<Entry> userApps =  new ArrayList<Entry> ();
				 List<Entry> systemApps =  new ArrayList<Entry> ();
			
				List<String> launchableUserApps = PackageHelper.getUserApps(mContext, true);
				List<String> launchableSystemApps = PackageHelper.getLaunchableSystemApps(mContext, true);
				
				
				// Packages are collected from the list shown, the exceptions in global mode and the
				// target apps otherwise, so an app already on it is never offered again.
				List<AppEntity> targetApps = TargetAppDB.getAll();
				if (ServerManager.isGloballyActivated()) {
					targetApps = ExceptionAppDB.getEnabledApps();
					targetApps.addAll(ExceptionAppDB.getDisabledApps());
				}
				List<String> targetPackages = new ArrayList<String>();
				
				for (AppEntity e : targetApps) {
					targetPackages.add(e.getPackage());
				}
									
				// The single-argument Entry serves as a category header with no package id.
				entries.add(new Entry( mContext.getString(R.string.uiApps_cat_user)));
				for (int i=0; i < launchableUserApps.size(); i++) {
					String packageName =  launchableUserApps.get(i);
					if (packageName != null && !targetPackages.contains(packageName)){
						String label = PackageHelper.getAppLabel(mContext,packageName);
						// An app with an empty label is shown under its package name.
						if(label.isEmpty()) label = packageName;
						userApps.add(new Entry(packageName, label));
					}
				}
				
				Collections.sort(userApps, ALPHA_COMPARATOR);
				entries.addAll(userApps);
				
				entries.add(new Entry( mContext.getString(R.string.uiApps_cat_system)));
				for (int i=0; i < launchableSystemApps.size(); i++) {
					String packageName =  launchableSystemApps.get(i);
					if (packageName != null && !targetPackages.contains(packageName)){
						String label = PackageHelper.getAppLabel(mContext,packageName);
						if(label.isEmpty()) label = packageName;
						systemApps.add(new Entry(packageName, label));
					}
				}
				Collections.sort(systemApps, ALPHA_COMPARATOR);
				entries.addAll(systemApps);
			 }

			// Null when the fragment is not attached, otherwise the full list, which always starts
			// with a header.
			return entries;
		}

    }
    
    /**
     * Receives dialog selections and forwards them to the fragment, doing nothing once the
     * fragment is gone.
     */
    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener{
    	
    	WeakReference<MainFragment> mOuterPtr;
    	Context mContext;
    	
    	public ItemSelectionListenerImp(MainFragment outer){
    		mContext = outer.mContext;
    		mOuterPtr = new WeakReference<MainFragment>(outer);
    	}
    	@Override
    	public void onItemSelected(Entry entry) {
    		 
    		 String id = entry.getId();
    		 LogHelper.log("onItemSelected "+ id);
    		 MainFragment outer = mOuterPtr.get();
    		 if ( outer != null && outer.isAdded())  {
    			 // Single selection adds one app and reloads the list.
    			 outer.addApp(id);
    			 outer.refreshList();
    		 }
    	}

		@Override
		public void onItemsSelected(List<Entry> entries) {
			LogHelper.log("onItemsSelected ");
			
			String pkg;
			Entry entry;
			MainFragment outer = mOuterPtr.get();
   		 	if ( outer != null && outer.isAdded())  {
				
				for (int i = 0; i < entries.size(); i++) {
					entry  = entries.get(i);
					pkg = entry.getId();
					
					// Stops at the first app that addApp refuses because of the free limit. Apps
					// already added stay. Example: with a limit of 3 and 2 stored, picking three
					// apps adds the first, then the second check counts 3, alerts and stops. The
					// list is reloaded once at the end.
					if (!outer.addApp(pkg)){
						break;
					}
				}
				
				outer.refreshList();
				
   		 	}
			
		}
    }
    
    /**
     * Returns true when under the limit or pro, even if pkg is null or already stored. Returns
     * false only when the free limit is reached, after showing the upgrade alert.
     */
    protected boolean addApp(String pkg) {
    	boolean res = false;
    	LogHelper.log(TAG,"addApp " + pkg);
    	List<AppEntity> items = TargetAppDB.getAll();
    	
    	
    	// The count covers the target apps, enabled or not.
    	if( items.size() < ProConfig.RESTRICTION_MAX_APPS || App.isPro()){
    		
    		// During global activation, new apps go on the exception list. Otherwise they go on
    		// the target list. Duplicates are checked per table, so a package may exist once on each.
    		if ( ServerManager.isGloballyActivated()) {
    			if (pkg != null && !ExceptionAppDB.exists(pkg))
    				ExceptionAppDB.add(new AppEntity(pkg));
    		}
    		else if (pkg != null && !TargetAppDB.exists(pkg)){
    			TargetAppDB.add(new AppEntity(pkg));
    		}
    		res = true;
    	}
    	else{
    		
    		MainActivity activity = (MainActivity) getActivity();
            if(activity != null)
    			ProHelper.alertMaxAppsRestriction(activity, new Runnable() {
    				public void run() {
    					mClientController.upgrader().upgrade();
    				}
    			});
    	}
    	
    	return res;
    }
    
    /**
     * Forwards server-related preference changes to the fragment. The fragment is referenced
     * weakly, so the registration does not keep it alive.
     */
    protected static class ServerStateListener implements PrefsHelperAbstract.PrefsListener{
    	
    	WeakReference<MainFragment> outerPtr;
    	public ServerStateListener(MainFragment outer){
    		outerPtr = new WeakReference<MainFragment>(outer);
    	}
		@Override
		public void onPrefChanged(String key) {
			LogHelper.log(TAG,"onPrefChanged  " + key);
			
			if ( key.equals(ServerFlags.KEY_FLAG_SERVER_ACTIVATED) ||
					key.equals(ServerFlags.KEY_FLAG_SERVER_STARTED) ||
					key.equals(ServerFlags.KEY_FLAG_SERVER_GLOBAL_ACTIVATION)){
				MainFragment outer = outerPtr.get();
				// The call may come from any thread, so onServerStateChanged posts its work rather
				// than touching views here.
				if (outer != null)
					outer.onServerStateChanged();
			}
		}
    	
    }
    
    /**
     * Runs its work on the UI handler. It re-enables both switches, syncs them to ServerManager,
     * and reloads the list, since list types depend on global activation.
     */
    public void onServerStateChanged(){
    	LogHelper.log(TAG,"onServerStateChanged");
		
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The runnable may run after the fragment was removed, so views are touched only
				// while it is attached and its activity is not finishing.
				if ( isUiAvailable() ){
					mStartBtn.setEnabled(true);
					mGlobalActivationBtn.setEnabled(true);
                    mStartBtn.setChecked(ServerManager.isStarted());
                    mGlobalActivationBtn.setChecked(ServerManager.isGloballyActivated());
                 
                    refreshList();
				}
				
			}
		});
    }

	/**
	 * True only when an activity is present and not finishing, and the fragment is added, not
	 * detached and not being removed.
	 */
	boolean isUiAvailable() {
		Activity activity = getActivity();
		return (activity != null)
				&& !activity.isFinishing()
				&& !isDetached()
				&& !isRemoving()
				&& isAdded();
	}
	
   protected void refreshList()
   {
	 // Each refresh reads the lists again, so DB writes from addApp show up.
	 ReadAppsTask task = new ReadAppsTask(mUiHandler);
	 task.setListener(new ReadAppsTask.Listener() {
		 @Override
		 public void onReadAppsCompleted(List<TargetAppEntry> data) {
			 // Every finished load replaces the adapter contents.
			 mAdapter.setData(data);
		 }
	 });
	 task.execute();
   }
   
   protected void selectApp() {
		int theme = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
		String groupKey =mContext.getResources().getString(R.string.uiApps_dialogTitle);
       // Each call builds a new dialog and replaces the field, so onPause and onResume act on the
       // latest one.
       mInstalledAppsDialog = new DefaultListDialog(groupKey,mInstalledAppsFactory);
       
       mInstalledAppsDialog.setTheme(theme);
       mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
       // Multiple selection sends choices through onItemsSelected, which handles the free limit
       // part-way.
       mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);
      
       FragmentManager fm = getFragmentManager();
       mInstalledAppsDialog.show(fm,null);
	}
}
