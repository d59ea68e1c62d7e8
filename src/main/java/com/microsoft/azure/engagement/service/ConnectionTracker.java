/*
 * Uploads flow from send into the queue, then into a delayed flushTask on the shared handler, then
 * flush, then NetworkMonitor.scheduleLog, and finally the callback. The three flags set by
 * setConnected, setDeviceId and setConnection together decide canSend. Each setter calls resume,
 * so whichever condition becomes true last releases the waiting requests and the queue. close
 * pairs with the uploading counter: onChannelFlushed fires only when the queue is empty and no
 * upload is still unanswered.
 */
package com.microsoft.azure.engagement.service;

import android.os.Handler;

import com.microsoft.azure.engagement.EngagementNativePushToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's upload channel. Elements are queued and sent in batches to the log path through
 * the NetworkMonitor, burstThreshold ms after the first of a batch, once the device is online and
 * the channel knows its device id and connection; until then they wait. close() sends what is
 * queued and reports onChannelFlushed when those uploads are done. Token and message requests
 * wait the same way.
 */
public class ConnectionTracker
{
    private final NetworkMonitor networkMonitor;
    private final Handler handler = AppContextHolder.getHandler();
    private final List<XmlElement> queue = new ArrayList<XmlElement>();
    private final List<Runnable> waitingRequests = new ArrayList<Runnable>();
    private EngagementBinder listener;
    private boolean connected;
    private boolean configured;
    private boolean deviceIdKnown;
    private boolean closing;
    /**
     * This is true while flushTask is posted. It stops later sends from re-posting, so the delay
     * is counted from the first element of a batch.
     */
    private boolean flushScheduled;
    /**
     * Counts the batches handed to the NetworkMonitor whose callback has not yet answered.
     */
    private int uploading;
    private long burstThreshold;

    private final Runnable flushTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Cleared before the flush, so an element sent after this point schedules a new batch.
            flushScheduled = false;
            flush();
        }
    };

    public ConnectionTracker(NetworkMonitor networkMonitor)
    {
        this.networkMonitor = networkMonitor;
    }

    public void setListener(EngagementBinder listener)
    {
        this.listener = listener;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
        resume();
    }

    public void setDeviceId(String deviceId)
    {
        networkMonitor.setAppId(deviceId);
        // A null id clears the flag again, so sending stops until a real id arrives.
        deviceIdKnown = deviceId != null;
        PushBroadcaster.broadcastAppId(deviceId);
        resume();
    }

    public void setConnection(ServiceConfig connection)
    {
        networkMonitor.setConfiguration(connection);
        configured = connection != null;
        resume();
    }

    /** Delay in ms between the first queued element and its upload; 0 sends at once. */
    public void setBurstThreshold(long burstThreshold)
    {
        this.burstThreshold = burstThreshold;
    }

    public void open()
    {
        closing = false;
    }

    public void close()
    {
        closing = true;
        // Drops any pending delayed flush so that the queue goes out now instead of after
        // burstThreshold.
        handler.removeCallbacks(flushTask);
        flushScheduled = false;
        flush();
        // If nothing is queued and nothing is uploading, this reports at once. Otherwise the last
        // upload's callback reports.
        notifyIfFlushed();
    }

    public void stop()
    {
        handler.removeCallbacks(flushTask);
        flushScheduled = false;
        // Queued elements and waiting requests are kept. Only the timer and the close report are
        // dropped.
        listener = null;
    }

    public void send(XmlElement element)
    {
        queue.add(element);
        if (!flushScheduled)
        {
            // With a threshold of 1000, elements sent at 0, 300 and 800 ms all go out together at
            // 1000 ms. While canSend is false, nothing is posted and the elements wait for resume.
            scheduleFlush(burstThreshold);
        }
    }

    public void registerNativePush(final EngagementNativePushToken token)
    {
        request(new Runnable()
        {
            @Override
            public void run()
            {
                networkMonitor.scheduleToken(token, new NetworkMonitor.ResolveCallback()
                {
                    @Override
                    public void onResponse(NetworkMonitor.ResolveResponse response)
                    {
                        if (response.exception != null)
                        {
                            ServiceLog.error("engagement-service", "Push token not registered, status " + response.statusCode);
                        }
                    }
                });
            }
        });
    }

    /** Fetches a push message by id and broadcasts it in this application. */
    public void getMessage(final String id)
    {
        request(new Runnable()
        {
            @Override
            public void run()
            {
                networkMonitor.scheduleGetMessage(id, new NetworkMonitor.ResolveCallback()
                {
                    @Override
                    public void onResponse(NetworkMonitor.ResolveResponse response)
                    {
                        if (response.exception != null)
                        {
                            ServiceLog.error("engagement-service", "Message " + id + " not fetched, status " + response.statusCode);
                        }
                        else
                        {
                            PushBroadcaster.broadcastMessage(id, response.json);
                        }
                    }
                });
            }
        });
    }

    private void request(Runnable request)
    {
        if (canSend())
        {
            request.run();
        }
        else
        {
            // Waiting requests run in the order they were made, the next time resume finds the
            // channel able to send.
            waitingRequests.add(request);
        }
    }

    private boolean canSend()
    {
        return connected && configured && deviceIdKnown;
    }

    /** Sends what waited, once the channel can send. */
    private void resume()
    {
        if (canSend())
        {
            // The requests are run from a copy and the list is cleared first, so waitingRequests
            // ends up empty whatever the requests do.
            List<Runnable> requests = new ArrayList<Runnable>(waitingRequests);
            waitingRequests.clear();
            for (Runnable request : requests)
            {
                request.run();
            }
            // Elements that waited while the channel could not send go out without delay.
            scheduleFlush(0);
        }
    }

    private void scheduleFlush(long delay)
    {
        if (canSend() && !queue.isEmpty())
        {
            // Removing the callback first keeps at most one flushTask posted.
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, delay);
            flushScheduled = true;
        }
    }

    private void flush()
    {
        if (!canSend() || queue.isEmpty())
        {
            return;
        }
        // The batch is a copy, because the queue is cleared and refilled by later sends.
        List<XmlElement> batch = new ArrayList<XmlElement>(queue);
        queue.clear();
        uploading++;
        networkMonitor.scheduleLog(new LogMessage(batch), new NetworkMonitor.ResolveCallback()
        {
            @Override
            public void onResponse(NetworkMonitor.ResolveResponse response)
            {
                if (response.exception != null)
                {
                    ServiceLog.error("engagement-service", "Log upload refused, status " + response.statusCode);
                }
                // The count drops on failure too. A refused batch is not queued again, so closing
                // can still complete.
                uploading--;
                notifyIfFlushed();
            }
        });
    }

    private void notifyIfFlushed()
    {
        if (closing && uploading == 0 && queue.isEmpty() && listener != null)
        {
            // Reset first, so each close is reported only once.
            closing = false;
            listener.onChannelFlushed();
        }
    }
}
