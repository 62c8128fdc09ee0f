/*
 * Singleton that tracks one Wi-Fi Direct connection for the app and tells an
 * IWiFiDirectConnectEventHandler when it is made or lost. initialize must run first: it stores the
 * WifiP2pManager, channel and handler, and fetches the group's network name as the SSID.
 * checkConnection then polls the connection info and, only when the state flips, updates the
 * shared fields and calls the handler. A connection counts only once group info is also available.
 * connected, hostAddress and ssid are shared between these asynchronous callbacks and the callers,
 * so each of their accessors takes the same lock.
 */
package jp.co.belnonex.ten.common.wifi.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/**
 * WifiDirect BroadcastReceiverクラス
 *
 */
public final class WiFiDirectReceiver extends BroadcastReceiver {

    public static final String TAG = "WiFiDirectReceiver";

    /**
     * 自クラスのシングルトン
     */
    private static final WiFiDirectReceiver INSTANCE = new WiFiDirectReceiver();

    /**
     * コンストラクタ
     */
    private WiFiDirectReceiver() {
    }

    /**
     * 自クラスのインスタンス取得
     * @return このクラスのインスタンス
     */
    public static final WiFiDirectReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * WiFi接続制御ハンドラ
     * 
     */
    public interface IWiFiDirectConnectEventHandler {

        /**
         * WiFi接続完了時
         */
        public void onConnecitonCompleate(String ipaddr);

        /**
         * WiFi接続解除時
         * 
         * @param reason 理由
         */
        public void onDisconneciton(Object reason);
    }

    /**
     * ロック
     */
    private final ReentrantLock thisLock = new ReentrantLock();

    /**
     * WiFi Directマネージャ
     */
    private WifiP2pManager manager = null;

    /**
     * チャンネル
     */
    private WifiP2pManager.Channel channel = null;

    /**
     * WiFi Direct接続時ハンドラ
     */
    private IWiFiDirectConnectEventHandler handler = null;

    /**
     * 接続確立FLG
     */
    private boolean connected = false;

    /**
     * Group owner address from the last connection seen by checkConnection. It is null until such
     * a connection is seen or setHostAddress is called.
     */
    private String hostAddress = null;

    /**
     * SSID
     */
    private String ssid = "";

    /**
     * デバッグモード
     */
    private boolean debugMode = false;

    /**
     * 初期化処理
     * 
     * @param manager マネージャー
     * @param channel Channel
     * @param handler ハンドラ
     */
    public final void initialize(final WifiP2pManager manager, final WifiP2pManager.Channel channel, final IWiFiDirectConnectEventHandler handler) {
        this.manager = manager;
        this.channel = channel;
        this.handler = handler;

        // Group info arrives asynchronously, so getSsid returns its initial value until this
        // callback runs with a group. With no group the SSID keeps its previous value.
        this.manager.requestGroupInfo(this.channel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(final WifiP2pGroup group) {
                if (group != null) {
                    setSsid(group.getNetworkName());
                    Log.i(TAG,">WIFI_P2P ssid = "+getSsid());
                }
            }
        });
    }

    /**
     * 現在の接続状態を確認します。
     */
    public void checkConnection() {
        // Before initialize the manager is null, and the call does nothing.
        if (this.manager != null) {
            this.manager.requestConnectionInfo(this.channel,
            new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(final WifiP2pInfo info) {
                    //接続状態取得
                    if (info.groupOwnerAddress == null) {
                        //切断
                        if (isConnected()) {
                            // Only a change from connected to disconnected is reported, with a
                            // null reason.
                            setConnected(false);
                            handler.onDisconneciton(null);
                        }
                    } else if (!isConnected()) {
                        //繋いだ
                        final String host = info.groupOwnerAddress.getHostAddress();
                        // The address is stored before the group check, so getHostAddress can
                        // already return it while isConnected is still false.
                        setHostAddress(host);

                        //グループ情報が取得できた場合のみ接続完了とする
                        manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                            @Override
                            public void onGroupInfoAvailable(final WifiP2pGroup group) {
                                if (group != null) {
                                    // Checked again inside the second callback because overlapping
                                    // checkConnection calls can each reach this point. A later
                                    // call that finds connected already set does not notify again.
                                    if (!isConnected()) {
                                        setConnected(true);
                                        handler.onConnecitonCompleate(host);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * インテントフィルター取得
     * 
     * @return IntentFilter
     */
    public final IntentFilter getIntentFilter() {
        // These are the peer, state, connection and this-device actions for registering this
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        return intentFilter;
    }

    /**
     * Broadcasts are accepted and ignored. In this class the connection state changes only through
     * checkConnection and the public setters.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

    /**
     * 接続状態取得
     * 
     * @return 接続状態(true: 接続済み、false: 未接続)
     */
    public boolean isConnected() {
        this.thisLock.lock();
        try {
            // In debug mode this always reports connected. As a result checkConnection never
            // reports a new connection, and it reports a disconnection on each call that finds no
            // group owner address.
            if (this.debugMode) {
                return true;    // 常に接続中
            }
            return this.connected;
        } finally {
            this.thisLock.unlock();
        }
    }

    /**
     * 接続状態設定
     * 
     * @param connected 接続状態(true: 接続済み、false: 未接続)
     */
    public void setConnected(final boolean connected) {
        this.thisLock.lock();
        try {
            this.connected = connected;
        } finally {
            this.thisLock.unlock();
        }
    }

    /**
     * 接続先アドレス(接続時)取得
     * 
     * @return アドレス/null: 未接続
     */
    public String getHostAddress() {
        this.thisLock.lock();
        try {
            return this.hostAddress;
        } finally {
            this.thisLock.unlock();
        }
    }

    /**
     * 接続先アドレス(接続時)設定
     * 
     * @param hostAddress アドレス
     */
    public void setHostAddress(final String hostAddress) {
        this.thisLock.lock();
        try {
            this.hostAddress = hostAddress;
        } finally {
            this.thisLock.unlock();
        }
    }

    public String getSsid() {
        this.thisLock.lock();
        try {
            return this.ssid;
        } finally {
            this.thisLock.unlock();
        }
    }

    public void setSsid(String ssid) {
        this.thisLock.lock();
        try {
            this.ssid = ssid;
        } finally {
            this.thisLock.unlock();
        }
    }

    /**
     * デバッグモード設定
     * @param debugMode
     */
    public void setDebugMode(final boolean debugMode) {
        this.debugMode = debugMode;
    }
}
