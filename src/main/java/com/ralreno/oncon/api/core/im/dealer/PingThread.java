/*
 * Runs a background loop that checks the device and network state on each pass, reports an online
 * status to ConnectionManager, sends XMPP Ping stanzas and calls reLogin when the link looks dead
 * or the network has changed. The loop decides liveness from startPingTime together with two
 * static timestamps written on other threads: MsgPacketListener.lastRecvMsgTime and
 * IQPacketListener.receivePingTime. Each completed pass copies its five readings into the isLast
 * fields, so the next pass can detect transitions. The loop ends when willStop is set, or by a
 * break after a 60 s sleep whenever ConnectionManager reports a conflict.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.listener.IQPacketListener;
import com.ralreno.oncon.api.core.im.listener.MsgPacketListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.util.DeviceUtils;
import com.ralreno.oncon.api.util.TaskUtil;

import org.jivesoftware.smackx.ping.packet.Ping;

import unnamed.Logger;

public class PingThread extends Thread{
    /**
     * The isLast fields hold the readings from the previous completed pass and start false; the
     * first connected pass always takes the startPingTime == 0 branch, so they are not compared
     * until a later pass.
     */
    private boolean isLastMobileOn = false;
    private boolean isLastWifiOn = false;
    private boolean isLastPhoneIdle = false;
    private boolean isLastScreenOn = false;
    private boolean isLastTopActivity = false;
    /**
     * Zero means no Ping has been sent yet; every send overwrites it with the wall-clock time, and
     * nothing in this class sets it back to zero.
     */
    private long startPingTime;
    /**
     * Volatile so a call to setWillStop from another thread is seen by the loop, but the flag is
     * read only at the top of each pass, so stopping can wait out a 60 s or timeDelay sleep.
     */
    private volatile boolean willStop = false;

    /**
     * Captured once, when the thread object is constructed, from the OnconIMCore singleton.
     */
    private Context mContext = OnconIMCore.getInstance().getContext();

    public boolean isWillStop() {
        return willStop;
    }

    public void setWillStop(boolean willStop) {
        this.willStop = willStop;
    }

    @Override
    public void run() {

        boolean isMobileOn = false;
        boolean isWifiOn = false;
        boolean isPhoneIdle = false;
        boolean isScreenOn = false;
        boolean isTopActivity = false;

        // One Ping instance is reused for every send in this loop.
        Ping ping = new Ping();

        while (!willStop) {
            // 1.获取一部分信息
            try {
                // All five readings are taken together at the top of the pass, so every branch
                // below works from the same snapshot.
                isScreenOn = DeviceUtils.isScreenOn(mContext); // 屏幕是否亮着
                isTopActivity = TaskUtil.isTopActivity(mContext, mContext.getPackageName()); // 本应用是否在前面
                isMobileOn = ConnectionManager.getInstance().isMobileOn();  // 移动网络是否打开
                isWifiOn = ConnectionManager.getInstance().isWifiOn(); // Wifi是否打开
                isPhoneIdle = ConnectionManager.getInstance().isPhoneIdle(); // 电话是否空闲

                // 如果屏幕亮着且本应用在前面,那么冲突状态为false
                if (isScreenOn && isTopActivity) {
                    // This is the only place in the loop that clears the conflict flag; the
                    // branches below that find it set leave the loop instead.
                    ConnectionManager.getInstance().setConflict(false);
                }

                // The network counts as unusable only when wifi is off and either mobile data is
                // off or the phone is not idle; for example, wifi off with mobile on during a call
                // is unusable, while wifi on is usable whatever the other two flags are.
                if (!isWifiOn && (!isPhoneIdle || !isMobileOn)) { // 表示不可ping,网络不可用
                    Logger.info(Constants.LOG_TAG, "PingThread.2."+"System.currentTimeMillis():" + System.currentTimeMillis() + ",lastRecvMsgTime:" + MsgPacketListener.lastRecvMsgTime + ",startPingTime:" + startPingTime+",receivePingTime:"+IQPacketListener.receivePingTime+",isLastMobileOn:"+isLastMobileOn+",isMobileOn:"+isMobileOn+",isLastPhoneIdle:"+isLastPhoneIdle+",isPhoneIdle:"+isPhoneIdle+",isLastWifiOn:"+isLastWifiOn+",isWifiOn:"+isWifiOn);

                    // 2.通知连接管理者修改终端的在线状态
                    ConnectionManager.getInstance().notifyStatusChanged(1);

                    try {
                        // An interrupt or any other exception only cuts the wait short, and the
                        // pass then continues to save the flags.
                        Thread.sleep(60000L);
                    } catch (InterruptedException e) {
                        Logger.warn(Constants.LOG_TAG, "ping wakeup1");
                    } catch (Exception e) {
                    }

                } else { // 表示可ping
                    Logger.info(Constants.LOG_TAG, "PingThread."+"System.currentTimeMillis():" + System.currentTimeMillis() + ",lastRecvMsgTime:" + MsgPacketListener.lastRecvMsgTime + ",startPingTime:" + startPingTime+",receivePingTime:"+IQPacketListener.receivePingTime+",isLastMobileOn:"+isLastMobileOn+",isMobileOn:"+isMobileOn+",isLastPhoneIdle:"+isLastPhoneIdle+",isPhoneIdle:"+isPhoneIdle+",isLastWifiOn:"+isLastWifiOn+",isWifiOn:"+isWifiOn);
                    // Everything in this branch is skipped when the connection is closed; the else
                    // branch at the end handles that case.
                    if (ConnectionManager.getInstance().isConnected()) {
                        // 3.通知连接管理者修改终端的在线状态
                        ConnectionManager.getInstance()
                                .notifyStatusChanged(0);

                        // The first Ping goes out as soon as the connection is up, and its send
                        // time becomes the reference for the 20 s and 5 minute checks below.
                        if (startPingTime == 0) { // 表示启动ping
                            ConnectionManager.getInstance().sendPacket(ping);

                            startPingTime = System.currentTimeMillis();// 记录ping出出去的时间
                            Logger.info(Constants.LOG_TAG, "PingThread.startPingTime1:" + startPingTime);

                            // 5.等待下次ping时间
                            try {
                                Thread.sleep(60000L);
                            } catch (InterruptedException e) {
                                Logger.warn(Constants.LOG_TAG, "ping wakeup2");
                            } catch (Exception e) {
                            }

                        } else { // 表示曾经ping出出去
                            // Only the phone-idle, mobile and wifi flags are compared; screen and
                            // foreground changes never force a relogin, they only trigger an early
                            // Ping further down.
                            if (isLastPhoneIdle == isPhoneIdle && isLastMobileOn == isMobileOn && isLastWifiOn == isWifiOn) { // 网络状态未变化时才去验证是否登陆正常
                                // Any message received in the last 60 000 ms counts as proof of
                                // life, so no Ping is checked or sent; for example, a message 30 s
                                // ago leads straight to the sleep.
                                if (System.currentTimeMillis() - MsgPacketListener.lastRecvMsgTime <= 60 * 1000) {
                                    // 5.等待下次ping时间
                                    try {
                                        Thread.sleep(60000L);
                                    } catch (InterruptedException e) {
                                        Logger.warn(Constants.LOG_TAG, "ping wakeup3");
                                    } catch (Exception e) {
                                    }
                                } else if (System.currentTimeMillis() - startPingTime >= 20 * 1000
                                        && (IQPacketListener.receivePingTime == 0 || IQPacketListener.receivePingTime < startPingTime)) { // ping出去20秒后仍未收到回应
                                    // Reached when the last Ping is at least 20 s old and no reply
                                    // has arrived since it was sent; for example, a Ping sent at
                                    // t=100000 with receivePingTime 90000 checked at t=125000
                                    // counts as unanswered.
                                    if (ConnectionManager.getInstance()
                                            .isConflict()) { // 如果被挤下线未恢复的情况
                                        try {
                                            Thread.sleep(60000L);
                                            // The break exits the while loop and ends the thread,
                                            // after the sleep, after an interrupt, or after any
                                            // other exception.
                                            break;
                                        } catch (InterruptedException e) {
                                            Logger.warn(Constants.LOG_TAG, "ping wakeup4");
                                            break;
                                        } catch (Exception e) {
                                            break;
                                        }

                                    } else {
                                        Logger.info(Constants.LOG_TAG,
                                                "PingThread."+"reLogin1");
                                        // After reLogin the wait length comes from
                                        // ConnectionManager.timeDelay rather than the fixed 60 s.
                                        ConnectionManager.getInstance()
                                                .reLogin();
                                    }

                                    // 5.等待下次ping时间
                                    try {
                                        Thread.sleep(ConnectionManager
                                                .getInstance()
                                                .timeDelay());
                                    } catch (InterruptedException e) {
                                        Logger.warn(Constants.LOG_TAG, "ping wakeup5");
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // Reached when the last Ping was answered or is still younger
                                    // than 20 s; a new Ping is sent at once when the screen has
                                    // just turned on with the app in front.
                                    if (!isLastScreenOn && isScreenOn
                                            && isTopActivity) { // 屏幕由灭变亮
                                        ConnectionManager.getInstance().sendPacket(ping);
                                        startPingTime = System.currentTimeMillis();// 记录ping出出去的时间
                                        Logger.info(Constants.LOG_TAG, "PingThread."+"startPingTime3:" + startPingTime);
                                    } else if (!isLastTopActivity && isTopActivity) { // 本地应用由在后到在前
                                        ConnectionManager.getInstance().sendPacket(ping);
                                        startPingTime = System.currentTimeMillis();// 记录ping出出去的时间
                                        Logger.info(Constants.LOG_TAG, "PingThread."+"startPingTime4:" + startPingTime);
                                    } else { // 长时间未接到服务器的数据
                                        // Both sub-branches use the same 300 000 ms threshold:
                                        // with the last Ping at t=0, a check at 299 000 sends
                                        // nothing and a check at 300 000 sends a new Ping.
                                        if (isScreenOn && isTopActivity) {
                                            if (System.currentTimeMillis() - startPingTime >= 5 * 60 * 1000) {
                                                ConnectionManager.getInstance().sendPacket(ping);
                                                startPingTime = System.currentTimeMillis();// 记录ping出出去的时间
                                                Logger.info(Constants.LOG_TAG, "PingThread."+"startPingTime5:" + startPingTime);
                                            }
                                        } else { // 表示存在不活跃的时候
                                            if (System.currentTimeMillis() - startPingTime >= 5 * 60 * 1000) {
                                                ConnectionManager.getInstance().sendPacket(ping);
                                                startPingTime = System.currentTimeMillis();// 记录ping出出去的时间
                                                Logger.info(Constants.LOG_TAG, "PingThread."+"startPingTime6:" + startPingTime);
                                            }
                                        }
                                    }

                                    // 5.等待下次ping时间
                                    try {
                                        // Every path through this else ends with the same 60 s
                                        // wait.
                                        Thread.sleep(60000L);
                                    } catch (InterruptedException e) {
                                        Logger.warn(Constants.LOG_TAG, "ping wakeup6");
                                    } catch (Exception e) {
                                    }
                                }
                            } else { // 网络状态有变化,重新登录一下
                                // A change in any of the three network flags since the last pass
                                // leads to a relogin, unless a conflict is set, in which case the
                                // thread ends after the sleep.
                                if (ConnectionManager.getInstance()
                                        .isConflict()) { // 被挤下线
                                    Logger.info(Constants.LOG_TAG, "PingThread."
                                            + "conflict");

                                    try {
                                        Thread.sleep(60000L);
                                        break;
                                    } catch (InterruptedException e) {
                                        Logger.warn(Constants.LOG_TAG, "ping wakeup11");
                                        break;
                                    } catch (Exception e) {
                                        break;
                                    }

                                } else {
                                    Logger.info(Constants.LOG_TAG, "PingThread."
                                            + "reLogin3");
                                    ConnectionManager.getInstance().reLogin();
                                }
                                try {
                                    Thread.sleep(ConnectionManager
                                            .getInstance().timeDelay());
                                } catch (InterruptedException e) {
                                    Logger.warn(Constants.LOG_TAG, "ping wakeup12");
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else { // 表示连接被关闭了
                        // When the connection status code is 2, no relogin is tried and the loop
                        // just waits 60 s.
                        if (2 != ConnectionManager.getInstance().getConnectionStatus()) {
                            if (ConnectionManager.getInstance().isConflict()) { // 被挤下线
                                Logger.info(Constants.LOG_TAG, "PingThread."
                                        + "conflict");
                                try {
                                    Thread.sleep(60000L);
                                    break;
                                } catch (InterruptedException e) {
                                    Logger.warn(Constants.LOG_TAG, "ping wakeup8");
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            } else {
                                Logger.info(Constants.LOG_TAG, "PingThread."
                                        + "reLogin2");
                                // Retries the login while the connection is closed and no conflict
                                // is set, then waits timeDelay.
                                ConnectionManager.getInstance().reLogin();

                                // 5.等待下次ping时间
                                try {
                                    Thread.sleep(ConnectionManager
                                            .getInstance().timeDelay());
                                } catch (InterruptedException e) {
                                    Logger.warn(Constants.LOG_TAG, "ping wakeup9");
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(60000L);
                            } catch (InterruptedException e) {
                                Logger.warn(Constants.LOG_TAG, "ping wakeup10");
                            } catch (Exception e) {
                            }
                        }

                    }
                }

                // 4.保存上一次的一些值
                isLastMobileOn = isMobileOn;
                // Saved only when the pass finishes without a break or exception, so the next pass
                // compares against this snapshot.
                isLastWifiOn = isWifiOn;
                isLastScreenOn = isScreenOn;
                isLastTopActivity = isTopActivity;
                isLastPhoneIdle = isPhoneIdle;

            } catch (Exception e) {
                // An exception skips both the flag saving and any sleep not yet reached, so the
                // next pass starts at once.
                Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            }
        }

    }

}
