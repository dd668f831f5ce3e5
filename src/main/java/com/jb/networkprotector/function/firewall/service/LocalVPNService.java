/*
 * Runs a VPN that, while the screen is off and the active network is mobile, takes in the traffic
 * of apps listed in the VPN black list and counts it instead of forwarding it. Screen and
 * connectivity broadcasts update two flags and schedule checkVpnCondition five seconds later,
 * which calls openVpn or saveRecords plus closeVpn. openVpn loads the list, and setupVpn starts
 * one worker thread that establishes the interface and reads packets. Each packet's source port is
 * matched against /proc/net tables to find its uid, and recordTraffic adds it to per-package
 * totals that saveRecords writes to the database.
 */
package com.jb.networkprotector.function.firewall.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.jb.networkprotector.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Logger;
import unnamed.VpnBlackListDao;
import unnamed.VpnBlockRecordDao;
import unnamed.Packet;
import unnamed.AppEntry;
import unnamed.TrafficSummary;

public class LocalVPNService extends VpnService {

	private static final String logTag = LocalVPNService.class.getSimpleName();

	/**
	 * Non-null only while an established interface exists; shutdownVpn closes it and resets it to
	 * null.
	 */
	private ParcelFileDescriptor vpnInterface;
	/**
	 * Keyed by each black-list entry's count and holding its label: isAllowedApp looks up uids in
	 * the keys, and setupVpn passes the values to addAllowedApplication.
	 */
	private SparseArray<String> allowedApps;
	/**
	 * Set when the VPN opens and copied into each new TrafficSummary, so records carry the session
	 * start; zero while closed.
	 */
	private long startTime;
	/**
	 * A single-thread pool whose one task runs the packet loop; shutdownNow interrupts that loop.
	 */
	private ExecutorService executor;
	/**
	 * 该变量主要用于记录当前data connection 属于wifi 还是数据, 因为只监听数据,所以会把它当成boolean使用,可能为
	 * false 也为没有提前指向ConnectivityManager.TYPE_WIFI
	 */
	private boolean onMobileNetwork;
	/**
	 * Created on the main thread in onCreate and used only to debounce condition checks.
	 */
	private Handler handler;
	/**
	 * When false, a failure in the reader thread does not trigger restartVpn.
	 */
	private boolean vpnRunning;
	private boolean screenOn;
	private HashMap<String, TrafficSummary> trafficRecords; // 记录锁屏后VPN截获流量
	/**
	 * Set only after establish() succeeds, and cleared only by shutdownVpn.
	 */
	private boolean vpnSetup;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A burst of broadcasts leads to a single checkVpnCondition, run five seconds after
			// the last one.
			switch (intent.getAction()) {
			case Intent.ACTION_SCREEN_ON:
				screenOn = true;
				break;
			case Intent.ACTION_SCREEN_OFF:
				screenOn = false;
				break;
			case ConnectivityManager.CONNECTIVITY_ACTION:
				updateNetworkState();
				break;
			}
			// remove the pending check first
			handler.removeCallbacksAndMessages(null);
			// check again after a short delay
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkVpnCondition();
				}
			}, 5000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化变量
		screenOn = true;
		// Reads the current network type so the first check has a value before any connectivity
		// broadcast arrives.
		updateNetworkState();
		handler = new Handler();

		// 动态注册 screen on/off, network changed receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupVpn() {
		if (vpnSetup) {
			Log.i(logTag, "vpn already setup");
		} else {
			Log.i(logTag, "setup vpn");
			// The packet loop blocks, so it runs off the main thread.
			executor = Executors.newFixedThreadPool(1);
			executor.submit(new Runnable() {

				@Override
				public void run() {
					if (vpnInterface == null) {
						Builder builder = new Builder();
						// These addresses and the default routes for both IPv4 and IPv6 send all
						// traffic from the permitted apps into this interface.
						builder.addAddress("10.1.10.1", 32);
						builder.addAddress("fd00:1:fd00:1:fd00:1:fd00:1", 64);
						builder.addRoute("0.0.0.0", 0);
						builder.addRoute("0:0:0:0:0:0:0:0", 0);
						builder.setMtu(1500);
						builder.setSession("LocalVPN");

						// Counts only the packages the package manager accepted; unknown names are
						// logged and skipped.
						int added = 0;
						for (int i = 0, size = allowedApps.size(); i < size; i++) {
							try {
								builder.addAllowedApplication(allowedApps.valueAt(i));
								added++;
							} catch (PackageManager.NameNotFoundException ex) {
								ex.printStackTrace();
							}
						}
						// With no app added the VPN would capture every app's traffic.
						if (added == 0) {
							return;
						}

						// The session name set here replaces "LocalVPN" set earlier.
						vpnInterface = builder.setSession(getString(R.string.app_name)).setConfigureIntent(null).establish();
						vpnSetup = true;
						
						FileChannel vpnInput = new FileInputStream(vpnInterface.getFileDescriptor()).getChannel();
						try {
							int uid, port;
							// Holds one packet; it is cleared before each read and flipped before
							// parsing.
							ByteBuffer packet = ByteBuffer.allocate(32767);
							packet.order(ByteOrder.BIG_ENDIAN);
							Packet ip;
							boolean dataSent = true;
							// Read packets are only counted and never written back, so they do not
							// reach the network.
							while (!Thread.interrupted()) {
								// Read the outgoing packet from the input
								// stream.
								packet.clear();

								if (vpnInput.isOpen()) {

									// Reset before each read; only a UDP or TCP packet sets it
									// back to true, so empty reads and other protocols cause the
									// 100 ms sleep below.
									dataSent = false;
									int length = vpnInput.read(packet);

									if (length > 0) {
										packet.flip();
										ip = new Packet(packet);
										if (ip.isUdp()) {
                                            //try ipv6 first
											port = ip.udpHeader.sourcePort;
											// Tries the IPv6 table first and falls back to IPv4
											// only when that returns -1.
											uid = findUdp6Uid(port);
                                            if(uid == -1) {
                                                uid = findUdpUid(port);
                                            }

											dataSent = true;
										} else if (ip.isTcp()) {
                                            //try ipv6 first
                                            port = ip.tcpHeader.sourcePort;
                                            uid = findTcp6Uid(port);
                                            if(uid == -1) {
                                                uid = findTcpUid(port);
                                            }

											dataSent = true;
										} else {
											// A packet that is neither UDP nor TCP has no port to
											// look up and is not recorded.
											uid = -1;
										}

										// 如果被允许的APP发送了数据
										if (uid != -1 && isAllowedApp(uid)) {
											// 记录它的流量
											recordTraffic(uid, ip.ipHeader.totalLength);
										}
									}

								}

								// no traffic, sleep 0.1s
								if (!dataSent) {
									// If shutdownNow interrupts this sleep, the
									// InterruptedException reaches the catch below. closeVpn has
									// already cleared vpnRunning, so no restart follows.
									Thread.sleep(100);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							// if connection failed or interrupted, restart vpn
                            if(vpnRunning) {
                                // restartVpn saves the records, tears everything down, and reopens
                                // from a freshly loaded black list.
                                restartVpn();
                            }
						} finally {
							try {
								vpnInput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed; no work is tied to the start
		// intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		// Saves before closeVpn, because closeVpn discards the traffic map.
		saveRecords();
		closeVpn();
	}

	/**
	 * 打开vpn
	 */
	private void openVpn() {
		// vpnSetup is set by the setup thread after establish() and cleared by shutdownVpn, so this
		// guard skips openVpn only while an interface exists.
		if (vpnSetup) {
			Log.i(logTag, "vpn already setup");
		} else {
			Log.i(logTag, "open vpn");
			// The start time is stamped on records created during this session.
			startTime = System.currentTimeMillis();
			vpnRunning = true;
			trafficRecords = new HashMap<>();
			// 重新获取allowedApps
			List<AppEntry> blackList = new VpnBlackListDao(getApplicationContext()).queryAll();
			allowedApps = new SparseArray<>();
			for (AppEntry entry : blackList) {
				allowedApps.append(entry.count, entry.label);
			}

			// With an empty list the VPN is not set up, and closeVpn resets the state.
			if (allowedApps.size() > 0) {
				setupVpn();
			} else {
				closeVpn();
			}
		}
	}

	private void closeVpn() {
		Log.i(logTag, "close vpn");
		// Cleared before shutdownVpn interrupts the reader, so the reader does not restart it.
		vpnRunning = false;
		shutdownVpn();
		startTime = 0;
		if (allowedApps != null) {
			allowedApps.clear();
			allowedApps = null;
		}
		if (trafficRecords != null) {
			trafficRecords.clear();
			trafficRecords = null;
		}
	}

	/**
	 * Stops the reader thread first and then closes the interface. It leaves allowedApps and
	 * trafficRecords alone; closeVpn clears those.
	 */
	private void shutdownVpn() {
		Log.i(logTag, "shut down vpn");
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (vpnInterface != null) {
			try {
				vpnInterface.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				vpnInterface = null;
			}
		}
		// Reset even if close failed, so the next openVpn sets up again.
		vpnSetup = false;
	}

	private void restartVpn() {
		Logger.error(logTag, "restart");
		// Records are saved first, because closeVpn drops the map.
		saveRecords();
		closeVpn();
		openVpn();
	}

	@Override
	public boolean protect(int socket) {
		// Each protect overload only delegates to VpnService.
		return super.protect(socket);
	}

	@Override
	public boolean protect(Socket socket) {
		return super.protect(socket);
	}

	@Override
	public boolean protect(DatagramSocket socket) {
		return super.protect(socket);
	}

	private int findTcpUid(int port) {
		return findUidInProcNet(port, "tcp");
	}

    private int findTcp6Uid(int port) {
        return findUidInProcNet(port, "tcp6");
    }

	private int findUdpUid(int port) {
		return findUidInProcNet(port, "udp");
	}

    private int findUdp6Uid(int port) {
        return findUidInProcNet(port, "udp6");
    }

    /**
     * 从/proc/net 中找到UID
     *
     * @param port local port to look up
     * @param protocol file name under /proc/net
     * @return the uid, or -1 if not found
     */
    private int findUidInProcNet(int port, String protocol) {
        // Empty protocol names return -1 without running a shell.
        int result = -1;
        if(TextUtils.isEmpty(protocol)) {
            return result;
        }

        Process process = null;
        try {
            // A failure to start the shell leaves process null, and the method returns -1.
            process = Runtime.getRuntime().exec("sh");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null) {
            BufferedReader r = null;
            BufferedReader errorReader = null;
            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(process.getOutputStream());
                // The protocol is a /proc/net file name, for example tcp or udp6.
                dos.write(String.format("cat /proc/net/%s\n", protocol).getBytes());
                dos.flush();
                dos.writeBytes("exit\n");
                dos.flush();
                // Output is read while the shell runs; the trailing "exit" ends it after cat.
                r = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = r.readLine();
                boolean searching = true;
                while (!TextUtils.isEmpty(line) && searching) {
                    // Runs of spaces are collapsed so the fields split cleanly; field 1 is the hex
                    // address:port and field 7 is the uid.
                    String[] args = line.trim().replaceAll(" {2,}", " ").split(" ");
                    if (args.length > 7) {
                        String localAddress = args[1];
                        String uid = args[7];

                        // Compares hex text, for example port 8080 gives "1f90", which matches a
                        // local address such as "0100007F:1F90".
                        String beHex = Integer.toHexString(port);
                        if (localAddress.toLowerCase().endsWith(beHex.toLowerCase())) {
                            result = Integer.parseInt(uid);
                            searching = false;
                        }
                    }
                    line = r.readLine();
                }
                // Drains the rest of the output so the shell can finish before waitFor.
                while (line != null) {
                    line = r.readLine();
                }
                // Waits for the shell to exit after the trailing exit command; destroy in the
                // finally block runs either way.
                process.waitFor();
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (r != null) {
                        r.close();
                    }
                    if (errorReader != null) {
                        errorReader.close();
                    }
                    if (dos != null) {
                        dos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }

        }

        return result;
    }

	private boolean isAllowedApp(int uid) {
		// Works on uids because allowedApps is keyed by each entry's count.
		return allowedApps.get(uid) != null;
	}

	/**
	 * Synchronized with saveRecords, so the reader thread never adds to the map while it is being
	 * saved.
	 */
	private synchronized void recordTraffic(int uid, long total) {
		PackageManager pm = getPackageManager();
		String name = pm.getNameForUid(uid);

		Logger.debug(logTag, name == null ? "null" : name + "--" + String.valueOf(uid) + "--" + String.valueOf(total));

		// Totals are keyed by package name, so uids sharing a name share one summary. For example,
		// packets of 60 and 40 bytes give totalCount 2 and wifiSent 100.
		if (trafficRecords.containsKey(name)) {
			TrafficSummary ti = trafficRecords.get(name);
			ti.totalCount += 1;
			ti.wifiSent += total;
			trafficRecords.put(name, ti);
		} else {
			// The first packet stores the name in date, the uid in mobileCount, and the session
			// start in mobileReceived.
			TrafficSummary ti = new TrafficSummary();
			ti.date = name;
			ti.mobileCount = uid;
			ti.mobileReceived = startTime;
			ti.totalCount = 1;
			ti.wifiSent = total;
			trafficRecords.put(name, ti);
		}
	}

	private void updateNetworkState() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// False when there is no active network or when it is not mobile.
		onMobileNetwork = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * checks the condition to start or stop the vpn
	 */
	private void checkVpnCondition() {
		Logger.debug(logTag, "check condition to open or close vpn");
		// The VPN is open only while the screen is off and the network is mobile; every other case
		// saves and closes.
		if (screenOn) { // 手机在使用
			saveRecords();
			closeVpn();
		} else { // 锁屏
			if (onMobileNetwork) {
				openVpn();
			} else {
				saveRecords();
				closeVpn();
			}
		}
	}

	/**
	 * save records
	 */
	private synchronized void saveRecords() {
		Logger.debug(logTag, "save record to db");
		// Does nothing when the VPN is closed or nothing was counted.
		if (trafficRecords != null && trafficRecords.size() > 0) {
			VpnBlockRecordDao dao = new VpnBlockRecordDao(getApplicationContext());
			Collection<TrafficSummary> summaries = trafficRecords.values();
			long time = System.currentTimeMillis();
			for (TrafficSummary summary : summaries) {
				// Each summary is stamped with the save time in mobileSent before the batch
				// insert.
				summary.mobileSent = time;
			}
			dao.insertRecords(summaries);
		}
	}
}
