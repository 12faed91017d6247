package com.zalbenor.smartbrush.engine;

import java.util.Vector;

/**
 * This is a class managing message transportation between threads.
 * Use this class to exchange messages between threads.
 */
public abstract class MessageThread extends Thread {

    /**
     * This object holds information to communicate.
     * It is posted by other threads, and handled by this thread.
     * You should extend it to send your own specific information.
     */
    public static class Payload {}

    /**
     * This class is internal information for queuing. Don't touch it.
     */
    public static class Message {
        public int what;
        public MessageThread.Payload payload;
        public boolean quit;
    }

    /**
     * Set once the thread has been started.
     */
    boolean running = false;

    /**
     * As a synchronize traffic, all posts in the main thread or any thread, and handling
     * in the worker thread are under the mercy of this object.
     */
    protected Object lock = new Object();

    /**
     * Queue to queue messages. You should not access this object directly.
     * Access to queue should considering threads carefully.
     */
    protected Vector<Message> queue = new Vector<Message>();

    /**
     * The thread starts before any subclass constructor body runs, so subclass fields such as
     * RenderWorker.engine are assigned after run() has begun. This works only because nothing is
     * posted until the constructor has returned.
     */
    public MessageThread() {
        start();
        running = true;
    }

    /**
     * You need implement this method to handle your own messages.
     * Every task should handled here, process your messages inside here.
     * @param what Type of message you want to process.
     * @param payload The action will take with the message.
     * @throws InterruptedException
     */
    public abstract void handleMessage(int what, Payload payload) throws InterruptedException;

    /**
     * Post message to the thread. The message return immediately, and will handled later on
     * the running thread.
     * @param what Type of message you want to process.
     * @param payload The action will take with the message.
     * @param purgePending When true, all pending messages are purged before this one is queued.
     * @throws InterruptedException
     */
    public void postMessage(int what, Payload payload, boolean purgePending) throws InterruptedException {
        // quit is always false here, so messages posted through this method never stop the loop.
        Message msg = new Message();
        msg.what = what;
        msg.payload = payload;
        msg.quit = false;
        enqueue(msg, purgePending);
    }

    protected void enqueue(Message msg, boolean purgePending) {
        synchronized (lock) {
            if (purgePending) {
                // Dropping pending messages lets an urgent message skip ahead of a backlog.
                queue.clear();
            }
            queue.add(msg);
            lock.notify();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                Message msg;
                synchronized (lock) {
                    // The wait sits inside a loop, so a wakeup with an empty queue just waits
                    // again.
                    while (queue.size() == 0) {
                        lock.wait();
                    }
                    msg = queue.firstElement();
                    queue.remove(msg);
                }

                if (msg.quit) {
                    break;
                }

                // Runs outside the lock, so other threads can keep posting while a message is
                // being handled.
                handleMessage(msg.what, msg.payload);

            } catch (InterruptedException e) {
                // An interrupt does not end the thread. The loop continues and waits for the next
                // message.
                e.printStackTrace();
            }
        }
    }
}
