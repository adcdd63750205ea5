/*
 * Scans a QR code or takes typed credentials, joins the given Wi-Fi network, then waits for a peer
 * to handshake over a TCP socket. On its first resume it starts Scanner, and onActivityResult
 * parses the ssid, password and service name from the result. It then registers the two local
 * broadcast receivers and connects on a worker thread. When device_connected reports the target
 * network, connectionListener opens a ServerSocket and advertises a port over NSD.
 * Nsd_service_registered then makes nsdUpdateListener accept one peer, exchange a boolean and open
 * SelectionActivity; the socket fields shared by these threads are released by closeSockets, which
 * onDestroy also calls.
 */
package com.qualenor.production.switchphone.activities.updateactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.utils.updateutilites.BroadcastActions;
import com.qualenor.production.switchphone.utils.updateutilites.NsdBroadcast;
import com.qualenor.production.switchphone.utils.updateutilites.WifiConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class QRReader extends AppCompatActivity {
    String ssid = null;
    String pass = null;
    boolean areBroadcastsRegistered = false;
    /**
     * Written on the UI thread after a completed handshake; onDestroy reads it to decide whether
     * to drop the Wi-Fi network.
     */
    volatile boolean isConnected = false;
    String TAG = "QRReaderActivity";
    RelativeLayout progressLayout, enter_manually;
    ConstraintLayout mainLayout;
    View view;
    EditText ssidText;
    NsdBroadcast nsdBroadcast;
    WifiConnection wifiConnection;
    TextView connectionText;
    /**
     * Service name taken from the last comma field of the QR code and passed to NsdBroadcast; the
     * manual dialog leaves it unchanged.
     */
    String randomStr;
    /**
     * Set by connectionListener and the accept thread, and released together by closeSockets.
     */
    DataOutputStream dos;
    DataInputStream dis;
    Socket socket;
    ServerSocket serverSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        Log.d(TAG, "onCreateCalled");
        mainLayout = findViewById(R.id.ll_mainLayout);
        progressLayout = findViewById(R.id.connecting_wifi_progress);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        nsdBroadcast = new NsdBroadcast(this);
        wifiConnection = WifiConnection.getInstance(this);
        enter_manually = findViewById(R.id.enter_manually);
        enter_manually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateDialogue();
            }
        });
    }

    void makeMainLayoutVisible() {
        mainLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    void makeMainLayoutInvisible() {
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dialog for typing the network by hand; a Wi-Fi scan started here can prefill the
     * SSID field while the dialog is open.
     */
    void generateDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QRReader.this);
        builder.setTitle("Manual Connection");
        view = getLayoutInflater().inflate(R.layout.dialogue_layout_wifi_config, null);
        ssidText = view.findViewById(R.id.ssid_text);
        ssidText.setSelection(ssidText.getText().length());
        EditText passText = view.findViewById(R.id.pass_text);
        // Results arrive later in getScanResultsManual, which writes into ssidText, so ssidText
        // has to be assigned before this call.
        WifiUtils.withContext(QRReader.this).scanWifi(this::getScanResultsManual).start();
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ssid = ssidText.getText().toString();
                pass = passText.getText().toString();
                // Both checks sit in one branch: a 5-character password with a valid SSID shows
                // the length toast and then the empty-field toast, and no connection is tried.
                if (ssid.equals("") || pass.equals("") || pass.length() < 8) {
                    if (pass.length() < 8) {
                        Toast.makeText(QRReader.this, "password can't be less than 8 characters", Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(QRReader.this, "Can't connect with empty ssid or password", Toast.LENGTH_SHORT).show();
                } else {
                    // Connecting runs off the UI thread; the 500 ms pause comes before the layout
                    // switch and the connect call.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                // views may only be touched on the UI thread
                                runOnUiThread(QRReader.this::makeMainLayoutInvisible);
                                wifiConnection.connectToWPAWiFi(ssid, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // Brings the main layout back after the dialog is dismissed.
                makeMainLayoutVisible();
            }
        });
        builder.show();
    }

    /**
     * Copies the SSID of a scanned network whose name contains "Android" into the dialog; with
     * several matches the last one in the list wins, and a null list leaves the field untouched.
     */
    private void getScanResultsManual(List<ScanResult> results) {
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID.contains("Android")) {
                    ssidText.setText(result.SSID);
                }
            }
        }
    }

    /**
     * Runs for any request code. Receivers are registered before the connection thread starts, so
     * a device_connected broadcast sent while connecting is received, and they stay registered
     * until onDestroy, also while this screen is in the background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "onActivityResult");
        registerBroadcasts();
        makeMainLayoutInvisible();
        // A null intent, for example when the scanner closes without setting a result, ends this
        // screen.
        if (data == null) {
            finish();
        } else {
            try {
                // The zxing helper gives contents only for RESULT_OK; Scanner's back button
                // returns code 2 with an empty intent, so the contents are null and the screen
                // finishes.
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                String re = result.getContents();
                if (re != null) {
                    // QR content format: ssid,password,serviceName; the password may hold commas
                    String[] conn_info = re.split(",");
                    ssid = conn_info[0];
                    // The password is everything between the first and the last comma: for
                    // "Home,a,b,svc" ssid is "Home", pass is "a,b" and randomStr is "svc". With
                    // only one comma, as in "Home,svc", the end index 4 is below the start index
                    // 5, so substring throws and the catch below reports an invalid code.
                    pass = re.substring(ssid.length() + 1, re.lastIndexOf(","));
                    randomStr = conn_info[conn_info.length - 1];
                    // The result is not awaited here; progress is reported through the
                    // device_connected broadcast to connectionListener.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                wifiConnection.connectToWPAWiFi(ssid, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // not a code of this app: back to the main layout to scan again or enter by hand
                makeMainLayoutVisible();
                Toast.makeText(this, "Not a valid QR code", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps onResume from relaunching the scanner each time this screen comes back to the
     * foreground, including right after the scan result arrives.
     */
    boolean isFirstTime = true;

    @Override
    protected void onResume() {
        Log.d(TAG, "OnResume Called");
        if (isFirstTime) {
            isFirstTime = false;
            Intent qrIntent = new Intent(QRReader.this, Scanner.class);
            // onActivityResult does not check request code 2 and handles every result the same
            // way.
            startActivityForResult(qrIntent, 2);
        }
        super.onResume();
    }

    /**
     * On device_connected, opens the listening socket and advertises it when the phone is on the
     * target SSID. Otherwise it starts another connection attempt, so each non-matching broadcast
     * leads to a retry.
     */
    BroadcastReceiver connectionListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.device_connected.name())) {
                if (wifiConnection.isConnectedTo(ssid)) {
                    Log.d(TAG, "nsdReg Request sent");
                    try {
                        // Fixed port 1581; if binding throws, serverSocket keeps its earlier
                        // value, which is null on the first attempt.
                        serverSocket = new ServerSocket(1581);
                    } catch (IOException e) {
                        Log.d("IPTrack", "new server socket error");
                        e.printStackTrace();
                    }
                    int i = 0;
                    try {
                        // the advertised port is one below the listening port
                        i = serverSocket.getLocalPort();
                        i -= 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final int finalPort = i;
                    // registerService runs on the main thread 1.5 s after the socket is opened.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nsdBroadcast.registerService(finalPort, randomStr);
                        }
                    }, 1500);
                } else {
                    try {
                        // This runs on the main thread, where LocalBroadcastManager delivers,
                        // unlike the other connect calls, which use worker threads.
                        makeMainLayoutInvisible();
                        wifiConnection.connectToWPAWiFi(ssid, pass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * The flag keeps each receiver registered only once, even when onActivityResult runs more than
     * once.
     */
    void registerBroadcasts() {
        if (!areBroadcastsRegistered) {
            areBroadcastsRegistered = true;
            Log.d(TAG, "Broadcats Listener Registered");
            LocalBroadcastManager.getInstance(QRReader.this).registerReceiver(nsdUpdateListener, new IntentFilter(BroadcastActions.Nsd_service_registered.name()));
            LocalBroadcastManager.getInstance(QRReader.this).registerReceiver(connectionListener, new IntentFilter(BroadcastActions.device_connected.name()));
        }
    }

    /**
     * Shares the flag with registerBroadcasts, so calling it when nothing is registered does
     * nothing.
     */
    void unRegisterBroadcasts() {
        if (areBroadcastsRegistered) {
            areBroadcastsRegistered = false;
            Log.d(TAG, "Broads Listener UnRegistered");
            LocalBroadcastManager.getInstance(QRReader.this).unregisterReceiver(nsdUpdateListener);
            LocalBroadcastManager.getInstance(QRReader.this).unregisterReceiver(connectionListener);
        }
    }

    /**
     * Once the NSD service is registered, waits on a background thread for one peer on
     * serverSocket. The peer must send true, and the reply true then hands off to
     * SelectionActivity. If the peer sends false, nothing else happens and the sockets stay open
     * until onDestroy.
     */
    BroadcastReceiver nsdUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // accept blocks until a peer connects; if closeSockets closes serverSocket
                        // first, accept throws and the catch below logs it.
                        socket = serverSocket.accept();
                        dis = new DataInputStream(socket.getInputStream());
                        dos = new DataOutputStream(socket.getOutputStream());
                        if (dis.readBoolean()) {
                            dos.writeBoolean(true);
                            QRReader.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Set before the sockets close, so a later onDestroy
                                    // disconnects the Wi-Fi network.
                                    isConnected = true;
                                    Intent i = new Intent(QRReader.this, SelectionActivity.class);
                                    startActivity(i);
                                    Toast.makeText(getApplicationContext(), "connection done!", Toast.LENGTH_SHORT).show();
                                    closeSockets();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d("IPTrack", "socket.accept failed:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    /**
     * Each close has its own try, so a failure on one does not leave the others open. The fields
     * are not cleared, so a second call closes the same objects again.
     */
    void closeSockets() {
        try {
            if (dis != null) {
                dis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (dos != null) {
                dos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.d("IPTrack", "server socket closig failed");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "OnDestroy Called");
        // Sockets close before the receivers are removed, and the network is dropped only after a
        // completed handshake.
        closeSockets();
        unRegisterBroadcasts();
        try {
            if (isConnected) {
                wifiConnection.disconnectFromCurrentNetwork();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "OnPause Called");
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        Log.d(TAG, "OnPostResume Called");
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "OnStop called");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "OnBackPressed");
        try {
            // Back drops the current network whether or not the handshake finished.
            wifiConnection.disconnectFromCurrentNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Replaces the content with a fresh copy of the layout when the configuration changes.
        setContentView(R.layout.activity);
        super.onConfigurationChanged(newConfig);
    }
}
