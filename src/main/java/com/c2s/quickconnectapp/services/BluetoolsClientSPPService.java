/*
 * Foreground service that connects to one Bluetooth device over RFCOMM with the SPP UUID, reads
 * one CR-terminated code and republishes it as a local broadcast. onStartCommand takes the MAC
 * address from the start intent and calls connectDevice, which starts a ConnectThread for the
 * device and closes any thread it replaces. The thread posts messages to a handler on a dedicated
 * HandlerThread, where what 2 becomes a log broadcast and what 1 a code broadcast. Failure paths
 * end in stopConnection, which leaves the foreground, drops pending messages, sets stopRequested
 * and closes the current thread's stream and socket. The handler is built in onCreate, before any
 * ConnectThread, because the thread's constructor may already post.
 */
package com.c2s.quickconnectapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;

import app.bluetooth.BluetoothUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.crashlog.CrashLogger;

public class BluetoolsClientSPPService extends Service {

    /**
     * Static, so it is shared by every instance and readable without one; it turns true once the
     * input stream is open and false on a read, connect or stop failure.
     */
    public static boolean isConnected = false;

    public static String serviceClassName = "com.c2s.quickconnectapp.services.BluetoolsClientSPPService";

    private final String logTag = CrashLogger.classTag(BluetoolsClientSPPService.class);

    /**
     * Read from the BLUETOOTH_MAC_ADDRESS extra on each start command.
     */
    private String macAddress;

    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Replaced by connectDevice on every start, and compared against by stopIfCurrent to tell the
     * current thread from a replaced one.
     */
    private ConnectThread connectThread;

    private Handler handler;
    private Looper looper;

    /**
     * Shared between the service and the reading thread: the loop clears it when it starts, sets
     * it after a CR, and stopConnection sets it to end reading.
     */
    private boolean stopRequested;


    // Demarche de connexion au BluetoothSocket
    private class ConnectThread extends Thread {

        private final BluetoothSocket socket;
        private final BluetoothDevice device;
        private InputStream inputStream;

        /**
         * Accumulates chunks across reads until one ends with CR.
         */
        private String received = "";

        /**
         * Runs on the caller's thread. In connectDevice this constructor completes before
         * connectThread is reassigned, so a stopConnection triggered here acts on the previous
         * thread.
         */
        public ConnectThread(BluetoothDevice dev) {
            Log.v(logTag, "Connecting Thread");
            device = dev;

            BluetoothSocket temp = null;
            received = "";

            // Créer le socket
            try {
                temp = device.createRfcommSocketToServiceRecord(BluetoothUtils.SPP_UUID);
            } catch (IOException e) {
                // On failure socket stays null, so run returns at once.
                handler.obtainMessage(2, 0, -1, "Création socket en erreur: " + e.toString()).sendToTarget();
                Log.e(logTag, "StopService - Création socket en erreur: " + e.toString());
                stopConnection();
            }
            socket = temp;
        }

        public void closeSocket() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "Stop Service - Fermeture socket en erreur: " + e.toString());
                stopConnection();
            }
        }

        /**
         * Stops the connection only while this thread is the current one. A replaced thread just
         * releases its own stream and socket.
         */
        private void stopIfCurrent() {
            if (connectThread == this) {
                stopConnection();
            } else {
                closeInputStream();
                closeSocket();
            }
        }

        public void closeInputStream() {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "Stop Service - Fermeture stream en erreur: " + e.toString());
                stopConnection();
            }
        }

        @Override
        public void run() {
            super.run();
            // A null socket means construction failed and stopConnection has already run.
            if (socket == null) {
                return;
            }
            Log.v(logTag, "Run Connecting Thread");
            // Arrête le scan avant la connexion
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            try {
                // Blocks until connected or throws IOException, which the outer catch handles.
                socket.connect();

                handler.obtainMessage(2, 0, -1, "Connexion acceptée").sendToTarget();

                Log.v(logTag, "Socket connecté");

                InputStream tmpIn = null;

                // Récupère le stream d'input
                try {
                    tmpIn = socket.getInputStream();
                } catch (IOException e) {
                    handler.obtainMessage(2, 0, -1, "Impossible de récupérer le stream: " + e.toString()).sendToTarget();
                    Log.e(logTag, "StopService - Impossible de récupérer le stream: " + e.toString());
                    stopIfCurrent();
                    return;
                }
                inputStream = tmpIn;

                // Reception en écoute active
                Log.v(logTag, "Ecoute en cours...");
                isConnected = true;

                handler.obtainMessage(2, 0, -1, "Ecoute en cours...").sendToTarget();
                int bytes;
                byte[] buffer = new byte[256];
                // One code is read per thread. Chunks "12" then "34\r" give received "1234\r",
                // posted as what 1 with arg1 3, the size of the last chunk only; the loop then
                // ends and the thread finishes.
                readLoop: {
                    stopRequested = false;
                    while (!stopRequested) {
                        try {
                            bytes = inputStream.read(buffer);
                            // A negative count means end of stream; it is turned into an
                            // IOException so the catch below ends reading.
                            if (bytes < 0)
                                throw new IOException("fin du flux");
                            String readMessage = new String(buffer, 0, bytes);
                            if (!readMessage.isEmpty()) {
                                if (bytes <= buffer.length) { // Limite la taille de chaine à 256
                                    received = received + readMessage;
                                    // Fin de lecture sur le caractère CR
                                    if (buffer[bytes - 1] == 13) {
                                        handler.obtainMessage(1, bytes, -1, received).sendToTarget();
                                        stopRequested = true;
                                    }
                                }
                            }

                        } catch (IOException e) {
                            isConnected = false;
                            handler.obtainMessage(2, 0, -1, "Impossible de lire: " + e.toString()).sendToTarget();
                            Log.e(logTag, "Stop Service - Impossible de lire: " + e.toString());
                            stopIfCurrent();
                            // Leaves the labelled block. stopConnection sets stopRequested, so
                            // the "arrêté" log may still follow.
                            break readLoop;
                        }
                    }
                }
                if (stopRequested) {
                    Log.v(logTag, "BluetoothConnectingThread arrêté");
                }
            } catch (IOException e) {
                isConnected = false;
                //Ferme le socket
                try {
                    handler.obtainMessage(2, 0, -1, "Connexion socket en erreur: " + e.toString()).sendToTarget();
                    Log.e(logTag, "Stop Service - Connexion socket en erreur: " + e.toString());
                    // If this close throws, stopIfCurrent still runs from the inner catch.
                    socket.close();
                    stopIfCurrent();
                } catch (IOException e2) {
                    Log.e(logTag, "Stop Service - Fermeture socket en erreur: " + e2.toString());
                    stopIfCurrent();
                }
            } catch (IllegalStateException e) {
                // Unlike the other failure paths, this one stops the service even when this thread
                // has been replaced.
                handler.obtainMessage(2, 0, -1, "Thread de connexion en erreur: " + e.toString()).sendToTarget();
                Log.e(logTag, "Stop Service - Thread de connexion en erreur: " + e.toString());
                stopConnection();
            }
        }
    }

    // Méthode pour stopper la connexion
    public void stopConnection() {
        // Called from the connecting thread as well as from the service. On Android O and later
        // only the foreground state is left, with its notification removed; older versions stop
        // the service itself.
        isConnected = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
        // Drops every message not yet handled, so a log posted just before the stop may never be
        // broadcast.
        handler.removeCallbacksAndMessages(null);
        stopRequested = true;
        // Closes only the current thread's stream and socket; a read blocked on them then throws
        // and its loop exits.
        if (connectThread != null) {
            connectThread.closeInputStream();
            connectThread.closeSocket();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Ends in stopConnection when Bluetooth is missing or off, the address is empty, or
     * getRemoteDevice rejects it with IllegalArgumentException; only a started thread returns
     * early.
     */
    private void connectDevice() {
        if (bluetoothAdapter == null) {
            Log.v(logTag, "Bluetooth non supporté");
        } else {
            if (!bluetoothAdapter.isEnabled() || TextUtils.isEmpty(macAddress)) {
                Log.v(logTag, "*** Bluetooth non activé ou macAdress vide/null");
            } else {
                try {
                    BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(macAddress);
                    Log.v(logTag, "Attente de connexion au device: " + macAddress);
                    ConnectThread previousThread = connectThread;
                    connectThread = new ConnectThread(dev);
                    // Closed once replaced, so its failure does not stop the new connection
                    if (previousThread != null) {
                        previousThread.closeInputStream();
                        previousThread.closeSocket();
                    }
                    connectThread.start();
                    return;
                } catch (IllegalArgumentException e) {
                    Log.e(logTag, "Stop Service: " + e.toString());
                }
            }
        }
        stopConnection();
    }

    /**
     * Runs on the HandlerThread's looper, so broadcasts are sent off the connecting thread in the
     * order messages were posted.
     */
    private final class MessageHandler extends Handler {

        public MessageHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null)
            {
                String data;
                // 2 : message de log, 1 : code lu
                switch (msg.what) {
                case 2:
                    data = msg.obj != null ? msg.obj.toString() : "";
                    broadcastLogMessage(data);

                    break;
                case 1:
                    data = msg.obj != null ? msg.obj.toString() : "";

                    if (!TextUtils.isEmpty(data)) {
                        // The line ending (CR that ends the read, any \n) is not part of the code.
                        data = data.replaceAll("[\r\n]", "");
                    }

                    broadcastReadCode(data);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing before Android O, where the service is not put in the foreground; notification
     * id 1 is used on every start.
     */
    private void startForegroundNotification() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel_client";
            String channelName = "Channel bluetooth Client";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("En attente d'un scan bluetooth")
                    .setContentText("Veuillez utiliser la douchette")
                    .build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onCreate() {
        // Messages posted by ConnectThread are handled on this dedicated thread rather than on the
        // main thread.
        HandlerThread thread = new HandlerThread("BluetoothServiceThread");
        thread.start();

        looper = thread.getLooper();
        handler = new MessageHandler(looper);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        stopRequested = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopConnection still uses the handler, so it runs before the looper is quit, which ends
        // the HandlerThread.
        stopConnection();
        looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // A missing extra leaves macAddress null, which connectDevice treats as a failure and
        // stops.
        macAddress = intent.getStringExtra("BLUETOOTH_MAC_ADDRESS");
        connectDevice();
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    private void broadcastLogMessage(String message) {
        Intent intent = new Intent("BLUETOOTH_CLIENT_LOG_ACTION");

        // Receivers read the text from the MESSAGE_ERROR extra, also for messages that are not
        // errors such as "Connexion acceptée".
        intent.putExtra("MESSAGE_ERROR", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastReadCode(String code) {
        Intent intent = new Intent("BLUETOOTH_CLIENT_CALLBACK_ACTION");

        intent.putExtra("CODE_READ", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
