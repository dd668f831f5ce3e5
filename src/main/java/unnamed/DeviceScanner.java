/*
 * Probes every host address in a ScanRange on a fixed thread pool and reports each device that
 * answers. startScan submits one ProbeTask per address, shuts the pool down, then blocks and polls
 * until every probe has ended before firing onScanFinished. Each ProbeTask resolves a host name
 * and tests reachability, then fills the name fields and MAC before reporting through the
 * synchronized notify methods. stopScan can run from another thread: it drops the listener and
 * cancels outstanding probes, which check their interrupt flag between blocking steps.
 */
package unnamed;

import com.jb.networkprotector.manager.AppServices;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DeviceScanner 
{
    /**
     * onDeviceFound is invoked on the pool's worker threads, and onScanFinished on the thread
     * running startScan, never on a thread chosen by the listener.
     */
    public interface ScanListener
    {
        /** Function name:onDeviceFound <br>
        *  
        *@param machine 机器信息<br> 
        */
        void onDeviceFound(MachineBean machine);
        
        void onScanFinished();
    }
    
    /**
     * Probes a single address; any exception drops that address, leaving only a printed stack
     * trace.
     */
    private class ProbeTask implements Runnable
    {
        private String address;

        public ProbeTask(String address)
        {
            this.address = address;
        }

        @Override
        public void run()
        {
            try
            {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                MachineBean currentMachine = new MachineBean();
                currentMachine.setIp(address);
                // getCanonicalHostName falls back to the address text when no name is found, so
                // machineName is set even for unnamed hosts.
                InetAddress ia = InetAddress.getByName(address);
                currentMachine.setMachineName(ia.getCanonicalHostName());
                // Checked after each blocking lookup so that a probe cancelled by stopScan stops
                // before its next network call.
                if (Thread.currentThread().isInterrupted())
                    return;
                // Waits up to 3000 ms for a reply; hosts that do not answer are never reported.
                if (ia.isReachable(3000))
                {
                    if (Thread.currentThread().isInterrupted())
                        return;
                    fillNameInfo(currentMachine, address);
                    currentMachine.setMac(IpUtils.resolveMac(address));
                    // Devices whose MAC comes back as all zeros are not passed to the listener.
                    if (!"00:00:00:00:00:00".equals(currentMachine.getMac()))
                    {
                        notifyDeviceFound(currentMachine);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private ScanRange scanRange;

    private MachineBean ownMachine;

    private ExecutorService executor;

    private ScanListener listener;

    /**
     * Threads per core; for example 4 cores give a pool of 40 probe threads.
     */
    private final int threadCount = 10;

    private String tag = "DeviceScanTask";

    /**
     * Volatile because stopScan and isScanning may run on a thread other than the one inside
     * startScan.
     */
    private volatile boolean scanning = false;

    /**
     * Kept so that stopScan can cancel probes that are still queued or running.
     */
    private ArrayList<Future> futures = new ArrayList<Future>();

    public DeviceScanner(ScanRange scanRange, MachineBean ownMachine)
    {
        initScan(scanRange, ownMachine);
    }

    private void initScan(ScanRange scanRange, MachineBean ownMachine)
    {
        this.scanRange = scanRange;
        this.ownMachine = ownMachine;
        // The pool is created once here and shut down at the end of a scan, so one instance runs
        // one scan; a later startScan submits nothing and reports finished at once.
        executor = Executors.newFixedThreadPool(AppServices.getInstance().getAppBehaviors().getCoreCount() * threadCount);
    }

    public boolean isScanning()
    {
        return scanning;
    }

    /** Function name:startScan <br>
    * Function description:开始一轮扫描 <br> 
    *  
    *@param blackListKeys 黑名单<br> 
    */
    public void startScan(ArrayList<String> blackListKeys)
    {
        String address;
        try
        {
            // Blocks the calling thread until every probe has finished or the thread is
            // interrupted.
            scanning = true;
            long start = IpUtils.ipToLong(scanRange.startIp);
            long current = start + 1; // first ip is the subnet
            long end = IpUtils.ipToLong(scanRange.endIp);
            long lastIp = end - 1; // last ip is the broadcast
            for (; current <= lastIp; current++)
            {
                address = IpUtils.longToIp(current);
                if (address.equals(ownMachine.getIp()))
                    continue;

                boolean shouldScan = true;
                // A null blacklist excludes nothing; entries must match the dotted address text
                // exactly.
                if (blackListKeys != null && blackListKeys.contains(address))
                {
                    shouldScan = false;
                }
                if (shouldScan && !executor.isShutdown())
                {
                    futures.add(executor.submit(new ProbeTask(address)));
                }
            }
            // shutdown lets the submitted probes run to completion while refusing new work, so
            // isTerminated below turns true once the last probe ends.
            executor.shutdown();

            // Polls every 500 ms; an interrupt during the sleep throws into the catch block below.
            while (!Thread.currentThread().isInterrupted())
            {
                // 完成之后通知
                if (executor.isTerminated())
                {
                    // After stopScan the listener is null, so a stopped scan ends without an
                    // onScanFinished callback.
                    notifyScanFinished();
                    scanning = false;
                    
                    break;
                }
                Thread.sleep(500);
            }
        }
        catch (Exception e)
        {
            // Any failure, including an interrupt during the sleep, tears the pool down through
            // stopScan.
            stopScan();
            if (!Thread.currentThread().isInterrupted())
            {
                Thread.interrupted();
            }
        }
    }

    public void stopScan()
    {
        // Acts only while a scan is running, so a repeated call does nothing.
        if (scanning)
        {
            scanning = false;
            // Clearing the listener first keeps probes that are still finishing from reporting
            // devices.
            listener = null;
            try
            {
                executor.shutdown();

                if (null != futures)
                {
                    for (Future future : futures)
                    {
                        // cancel(true) interrupts running probes, which notice it at their
                        // interrupt checks; shutdownNow then interrupts any worker still busy.
                        if (!future.isDone() && !future.isCancelled())
                            future.cancel(true);
                    }
                    futures.clear();
                }
                executor.shutdownNow();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ScanListener listener)
    {
        this.listener = listener;
    }

    /**
     * Synchronized so concurrent probe threads deliver devices one at a time; an interrupted probe
     * does not report.
     */
    private synchronized void notifyDeviceFound(MachineBean device)
    {
        if (null != listener)
        {
            if (!Thread.currentThread().isInterrupted())
                listener.onDeviceFound(device);
        }
    }

    private synchronized void notifyScanFinished()
    {
        if (null != listener)
        {
            listener.onScanFinished();
        }
    }

    /**
     * Exceptions are swallowed so a failed name lookup still lets the probe go on to MAC
     * resolution; null names stay unset and the others are stored trimmed.
     */
    private void fillNameInfo(MachineBean scanRangeDevInfoBean, String address)
    {
        try
        {
            HostNameResolver hostNameResolver = HostNameResolver.resolve(address);

            if (hostNameResolver != null)
            {
                String NFT = hostNameResolver.getFirstName();
                String NNT = hostNameResolver.getNextName();

                if (null != NFT)
                {
                    scanRangeDevInfoBean.setNetBiosFirstName(NFT.trim());
                }
                if (null != NNT)
                {
                    scanRangeDevInfoBean.setNetBiosNextName(NNT.trim());
                }
            }
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
