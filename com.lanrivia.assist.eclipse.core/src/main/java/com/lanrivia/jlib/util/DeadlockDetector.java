/*
 * Tracks, per object, which thread owns a lock and which threads wait for it, in one shared list
 * that every method guards by synchronizing on the list. Callers report each lock through
 * aboutToLock before acquiring, locked after acquiring and aboutToUnlock before releasing.
 * aboutToLock follows the links from a lock to its owner and from that owner to the lock it waits
 * for; if the walk reaches the calling thread, the cycle is logged with a stack trace. Entries are
 * dropped once they have neither owner nor waiters.
 */
package com.lanrivia.jlib.util;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Simple class to detect deadlocks.
 */
public class DeadlockDetector
{
    /**
     * Entries are matched by identity (==), not equals, so two equal but distinct objects get
     * separate records.
     */
    protected static final ArrayList LockInformationList = new ArrayList();



    private DeadlockDetector()
    {}



    public static void aboutToLock(Object object)
    {
        Thread currentThread = Thread.currentThread();
        LockInformation lockInformation;

        synchronized (LockInformationList)
        {
            lockInformation = getInfoFor( object );
            Thread ownerThread = lockInformation.getOwner();

            // A re-entrant acquire is not queued; the following locked call sees the same owner
            // and only raises the count.
            if (ownerThread == currentThread)
            {
                /*
                 * Already aquired this lock
                 */
                return;
            }

            // Queued before the search so that other threads' searches see this thread as waiting;
            // setOwner removes it from the queue once it acquires.
            lockInformation.addToWaitQueue( currentThread );

            if (ownerThread != null)
            {
                ArrayList deadlockChain = new ArrayList();
                deadlockChain.add( lockInformation );

                // find the lock the owner is waiting for
                lockInformation = findWaitQueueContaining( ownerThread );

                // Example: T1 owns L1 and waits on L2, owned by T2; T2 asks for L1, so the chain
                // is [L1], T1's wait gives L2, L2's owner is T2, and the cycle is reported. The
                // contains check stops the walk when it loops through a cycle that excludes this
                // thread.
                while (lockInformation != null && !deadlockChain.contains( lockInformation ))
                {
                    deadlockChain.add( lockInformation );

                    // keep following links
                    ownerThread = lockInformation.getOwner();

                    // see if we found a cycle
                    if (ownerThread == currentThread)
                    {
                        reportDeadlock( deadlockChain );
                        return;
                    }

                    if (ownerThread == null)
                    {
                        // The walk also ends when an owner waits on nothing, because
                        // findWaitQueueContaining then returns null.
                        lockInformation = null;
                    }
                    else
                    {
                        // see if the owner is waiting on another lock
                        lockInformation = findWaitQueueContaining( ownerThread );
                    }
                }
            }
        }
    }



    public static void locked(Object object)
    {
        Thread currentThread = Thread.currentThread();
        LockInformation lockInformation;

        synchronized (LockInformationList)
        {
            lockInformation = getInfoFor( object );
            // First acquisition moves the thread out of the wait queue; repeated acquisition by
            // the owner increments the count.
            lockInformation.setOwner( currentThread );
        }
    }



    public static void aboutToUnlock(Object object)
    {
        Thread currentThread = Thread.currentThread();
        LockInformation lockInformation;

        synchronized (LockInformationList)
        {
            lockInformation = getInfoFor( object );
            // The owner is cleared only when the count reaches zero, so each nested locked call
            // needs its own aboutToUnlock.
            lockInformation.clearOwner( currentThread );

            // Idle entries are removed so the list holds only locks in use; a later call on the
            // same object creates a fresh entry.
            if (!lockInformation.hasOwner() && !lockInformation.hasWaitingThreads())
            {
                LockInformationList.remove( lockInformation );
            }
        }
    }



    /**
     * Linear scan by identity; when no entry exists, a new ownerless one is appended and returned,
     * so callers always get a record.
     */
    private static LockInformation getInfoFor(Object object)
    {
        int i;

        for (i = 0; i < LockInformationList.size(); i++)
        {
            LockInformation lockInformation = (LockInformation) LockInformationList.get( i );

            if (lockInformation.getObject() == object)
            {
               return lockInformation;
            }
        }

        // create new lock information for the object
        LockInformation lockInformation = new LockInformation( object );
        LockInformationList.add( lockInformation );

        return lockInformation;
    }



    private static LockInformation findWaitQueueContaining(Thread thread)
    {
        Iterator iterator;
        LockInformation lockInformation;

        iterator = LockInformationList.iterator();
        while (iterator.hasNext())
        {
            lockInformation = (LockInformation) iterator.next();
            // Returns the first entry in list order whose queue holds the thread.
            if (lockInformation.hasWaitingThread( thread ))
            {
                return lockInformation;
            }
        }

        return null;
    }



    /**
     * Prints one pair of lines per chain entry, starting with the lock the current thread wants
     * and then each lock its owner waits on, and ends with the current thread's stack trace.
     */
    private static void reportDeadlock(ArrayList list)
    {
        PrintStringWriter writer = new PrintStringWriter();

        writer.println( "Deadlock detected!" );
        writer.print( "   in thread " );
        writer.println( Thread.currentThread() );

        String whileString = "   while waiting for a lock on ";

        for (int i = 0; i < list.size(); i++)
        {
            LockInformation lockInformation = (LockInformation) list.get( i );

            writer.print( whileString );
            writer.println( lockInformation.getObject() );
            writer.print( "   which is owned by " );
            writer.println( lockInformation.getOwner() );

            whileString = "   that was waiting for a lock on ";
        }

        writer.println();
        writer.println( "Stack trace for current thread:" );
        writer.println();

        Throwable throwable;
        throwable = new Throwable();
        throwable.printStackTrace( writer );

        Logger.log( writer.toString() );
    }



    /**
     * Each method locks the record itself; when called from the detector this lock nests inside
     * the list lock.
     */
    private static class LockInformation
    {
        protected Object object;
        protected Thread owningThread;
        protected int lockCount;
        protected ArrayList waitingThreads;



        public LockInformation(Object object)
        {
            this.owningThread = null;
            this.lockCount = 0;
            this.object = object;
            this.waitingThreads = new ArrayList();
        }



        public Object getObject()
        {
            return this.object;
        }



        public Thread getOwner()
        {
            synchronized (this)
            {
                return this.owningThread;
            }
        }



        public void setOwner(Thread thread)
        {
            synchronized (this)
            {
               if (this.owningThread == thread)
               {
                   this.lockCount += 1;
               }
               else
               {
                   // An inconsistent owner change is logged but still applied: the new thread
                   // replaces the old owner and the count restarts at 1.
                   if (this.owningThread != null)
                   {
                       Logger.log( "Invalid sychronization state: "
                                   + "attempting to set multiple owners." );
                   }

                   if (this.waitingThreads.contains( thread ))
                   {
                       this.waitingThreads.remove( thread );
                   }
                   else
                   {
                       Logger.log( "Invalid sychronization state: "
                                   + "new owner was not waiting." );
                   }

                   this.owningThread = thread;
                   this.lockCount = 1;
               }
            }
        }



        public void clearOwner(Thread thread)
        {
            synchronized (this)
            {
                // A release by a thread that is not the owner is logged with the full state, yet
                // the count is still decremented below.
                if (this.owningThread != thread)
                {
                    PrintStringWriter writer;

                    writer = new PrintStringWriter();
                    writer.println( "Invalid sychronization state: "
                                        + "attempting to "
                                        + "relinquish a lock without "
                                        + "aquiring it." );
                    writer.print( "   owningThread = " );
                    writer.println( this.owningThread );
                    writer.print( "   thread = " );
                    writer.println( thread );
                    writer.print( "   lockCount = " );
                    writer.println( this.lockCount );
                    writer.print( "   object = " );
                    writer.println( this.object );
                    ( new Throwable() ).printStackTrace( writer );

                    Logger.log( writer.toString() );
                }

                this.lockCount -= 1;
                if (this.lockCount == 0)
                {
                    this.owningThread = null;
                }
            }
        }



        public void addToWaitQueue(Thread thread)
        {
            synchronized (this)
            {
                this.waitingThreads.add( thread );
            }
        }



        public boolean hasOwner()
        {
            synchronized (this)
            {
                return this.owningThread != null;
            }
        }



        public boolean hasWaitingThreads()
        {
            synchronized (this)
            {
                return this.waitingThreads.size() > 0;
            }
        }



        public boolean hasWaitingThread(Thread thread)
        {
            synchronized (this)
            {
                return this.waitingThreads.contains( thread );
            }
        }
    }
}
