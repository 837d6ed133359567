/*
 * The items sit in a copy-on-write array of weak references, so an iterator always reads the live
 * list. Membership compares referents by identity (==) rather than equals, and addUnique relies on
 * contains to skip duplicates.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List holding weak references to its items; cleared references are dropped while iterating.
 */
public class WeakArrayList<T> implements Iterable<T>{



    private CopyOnWriteArrayList<WeakReference<T>> mList;

    public WeakArrayList(){
        init();
    }
    private void init(){
        mList  = new CopyOnWriteArrayList<>();
    }


    public synchronized void addUnique(T item){
        // The check and the add happen as one synchronized step, so two callers cannot both add
        // the same item.
        if( !contains(item) )
            mList.add(new WeakReference<>(item));
    }


    public synchronized boolean remove(T item){
        for( WeakReference<T> entry : mList){
            // Removes only the first match. Passing null matches the first reference that has been
            // cleared.
            if( entry.get() == item){
                mList.remove(entry);

                return true;
            }
        }

        return false;
    }


    public synchronized boolean contains(T item){
        for( WeakReference<T> entry : mList){
            if( entry.get() == item){
                return true;
            }
        }

        return false;
    }

    public synchronized void clear(){
        mList.clear();
    }


    public synchronized int size(){
        // Also counts cleared references until an iteration prunes them.
        return mList.size();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            int pos=-1;
            T nextItem=null;

            @Override
            public boolean hasNext() {
                nextItem=null;
                // Deletes cleared entries in place, and the next entry shifts into pos+1, so pos
                // stays put; with [A, cleared, B] and pos 0, index 1 is removed and B is found.
                while( pos < (mList.size()-1) ){
                    nextItem  = mList.get(pos+1).get();
                    if( nextItem != null)
                        return true;

                    // remove and continue searching
                    mList.remove(pos+1);
                }

                return false;
            }

            @Override
            public T next() {

                pos ++;
                // Advances pos and reads the reference at the new position again.
                T item =  mList.get(pos).get();
                nextItem = null;
                return item;
            }

            @Override
            public void remove() {
            }
        };
    }
}
