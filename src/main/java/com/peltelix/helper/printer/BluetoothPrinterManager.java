/*
 * Prints top-up card receipts on a Bluetooth thermal printer over an RFCOMM socket, through one
 * shared instance. requestPrint stores an order and a card index as the pending request.
 * checkAndConnect then prints at once if connected, waits if connecting, or connects to the
 * address saved in preferences, opening BluetoothDevicesActivity when none is saved. ConnectThread
 * opens the socket off the main thread and starts ConnectedThread, which marks the state as
 * connected and prints the pending request on that background thread. Outcomes reach the caller
 * through ConnectionCallback, and clearRequest and disconnect reset the shared request and
 * connection state.
 */
package com.peltelix.helper.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.CardInfo2;
import com.peltelix.card.TopupOrder;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class BluetoothPrinterManager {
    private static final String TAG = "b";

    /**
     * setConnectionState registers the adapter-state receiver on STATE_CONNECTED and removes it on
     * STATE_NONE. STATE_CONNECTING leaves it as it is.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    // no card index stored
    private static final int NO_CARD_INDEX = -2;
    // print all cards of the request
    private static final int LAUNCHER_REQUEST_UNDEFINED = -1;
    /**
     * Request code for the enable-Bluetooth intent launched from the caller's fragment, so the
     * result returns to that fragment's onActivityResult under this code.
     */
    private static final int LAUNCHER_REQUEST_ENABLE = 1001;

    private static BluetoothPrinterManager instance;

    /**
     * The service record UUID that ConnectThread creates its RFCOMM socket against.
     */
    private static final UUID SPPUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private ApplicationController appController;

    private BluetoothStateReceiver stateReceiver;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * This is written from the main thread and from the connection threads. The public methods
     * that read and change it are synchronized on this instance.
     */
    private int connectionState = STATE_NONE;
    private ConnectThread connectThread;

    private ConnectedThread connectedThread;

    private ConnectionCallback connectionCallback;

    /**
     * The order waiting to print. requestPrint refuses a new request while this is set, and
     * clearRequest resets it along with the card index.
     */
    private TopupOrder pendingRequest;

    /**
     * NO_CARD_INDEX (-2) is below LAUNCHER_REQUEST_UNDEFINED (-1), so printPendingRequest treats
     * it as no request.
     */
    private int requestCardIndex = NO_CARD_INDEX;

    private boolean printStarted = false;

    // profile listener with no actions
    BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    };

    private BluetoothPrinterManager(ApplicationController appController) {
        this.appController = appController;
        // bluetoothAdapter is still null here, so disconnect only sets STATE_NONE and skips
        // cancelDiscovery.
        disconnect();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The application controller from the first call is kept for the instance's life, and later
     * calls ignore their argument.
     */
    public static synchronized BluetoothPrinterManager getInstance(ApplicationController appController) {
        if (instance == null) {
            instance = new BluetoothPrinterManager(appController);
        }
        return instance;
    }

    public BluetoothAdapter getAdapter() {
       return bluetoothAdapter;
    }

    /**
     *
     * @param activity for show toast
     * @param launcher for launch intent
     * @param currentRequest store pending print request
     * @param requestOffset index of the card to print, or -1 to print all cards
     * @param callback callback for result
     */
    public synchronized void requestPrint(BaseActivity activity, BaseFragment launcher, TopupOrder currentRequest, int requestOffset, ConnectionCallback callback) {
        printStarted = false;
        // check bluetooth support
        if(bluetoothAdapter == null) {
            activity.showToastById(R.string.msg_e_600_not_support);
            return;
        }

        // check if there is a pending request
        if(pendingRequest != null) {
            activity.showToastById(R.string.msg_e_601_not_define);
            // if there is a pending request but not in process to print, clear that request
            if (connectionState == STATE_NONE) {
                requestCardIndex = NO_CARD_INDEX;
                pendingRequest = null;
            }
            return;
        }

        // store print request
        requestCardIndex = requestOffset;
        pendingRequest = currentRequest;
        // The callback is stored with the request, so onWaitingForConnection, onRequestCleared and
        // onPrintFailed go to this caller.
        connectionCallback = callback;

        // check and connect bluetooth
        if(bluetoothAdapter.isEnabled()) {
            checkAndConnect(activity, launcher);
        }
        // if bluetooth is not enabled, request enable by launch intent
        else {
            // Nothing in this branch connects, so the stored request stays pending.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            launcher.startActivityForResult(intent, LAUNCHER_REQUEST_ENABLE);
        }

    }

    /**
     * If a device is connected, print the pending request; otherwise connect to the stored
     * device, or open the device list when no device is stored.
     */
    public synchronized void checkAndConnect(BaseActivity context, BaseFragment launcher) {
        Log.d(TAG,"checkAndConnectDevice " );
        // A ConnectThread is already running and will print the pending request once its
        // ConnectedThread starts, so the caller is only told to wait.
        if(connectionState == STATE_CONNECTING) {
            Log.d(TAG,"checkAndConnectDevice waiting connect device");
            if (connectionCallback != null)
                connectionCallback.onWaitingForConnection();
            return;
        }
        if(connectionState == STATE_CONNECTED) {
            Log.d(TAG,"checkAndConnectDevice ready");
            // This prints on the calling thread, since the socket is already open.
            printPendingRequest();
            return;
        }
        // using stored data
        String storedAddress = AppPreferences.getInstance(appController).getString("pref_print_bluetooth_address_1", null);
        if (TextUtils.isEmpty(storedAddress)) {
            // Picking a device in that activity calls connectToAddress with storing turned on.
            openDeviceList(context, launcher);
        } else {
            connectToAddress(storedAddress,true);
        }
    }

    public synchronized void openDeviceList(BaseActivity context, BaseFragment launcher) {
        Intent intent = new Intent(context, BluetoothDevicesActivity.class);
        launcher.startActivity(intent);
    }

    public synchronized void connectToAddress(String address, boolean storeBluetoothDevice) {
        if (connectionCallback != null)
            connectionCallback.onWaitingForConnection();

        // getRemoteDevice throws IllegalArgumentException for a malformed address string.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Cancel any thread attempting to make a connection
        if (connectionState == STATE_CONNECTING && connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // start connect thread
        connectThread = new ConnectThread(device, storeBluetoothDevice);
        Log.d(TAG, "connecting");
        connectThread.start();
        // The new thread's failure path synchronizes on this instance, so it cannot reset the
        // state before this line runs.
        setConnectionState(STATE_CONNECTING);
    }

    /**
     * The current callback is notified once and then forgotten, so later failures are not reported
     * to that caller.
     */
    public synchronized void clearRequest() {
        requestCardIndex = NO_CARD_INDEX;
        pendingRequest = null;

        if (connectionCallback != null)
            connectionCallback.onRequestCleared();
        connectionCallback = null;
    }

    private void setConnectionState(int state) {
        connectionState = state;

        if (connectionState == STATE_CONNECTED) {
            registerStateReceiver();
        } else if (connectionState == STATE_NONE) {
            unregisterStateReceiver();
        }
    }

    public synchronized void disconnect() {
        // Setting STATE_NONE first also unregisters the adapter-state receiver.
        setConnectionState(STATE_NONE);

        // Cancel any thread attempting to make a connection
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Stops any discovery scan, such as one started from BluetoothDevicesActivity.
        if(bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
    }

    /**
     * Runs on the ConnectedThread after a connect, or on the caller's thread when called from
     * checkAndConnect.
     */
    private void printPendingRequest() {
        // The main thread may clear or replace the request meanwhile; this print keeps the one it
        // starts with.
        final TopupOrder request;
        final int cardIndex;
        synchronized (this) {
            request = pendingRequest;
            cardIndex = requestCardIndex;
        }
        boolean retry = true;
        // Any index below -1, such as NO_CARD_INDEX after clearRequest, counts as no request.
        // retry stays true, so this path still ends in clearRequest.
        if (request == null || request.getCards() == null || cardIndex < LAUNCHER_REQUEST_UNDEFINED)
            Log.e(TAG, " currentRequest -> null");
        else {
            int count = request.getCards().size();
            // -1 prints every card in order, so an order of 3 cards prints indexes 0, 1 and 2 as
            // three receipts. A non-negative index prints only that card.
            if (cardIndex == LAUNCHER_REQUEST_UNDEFINED) {
                retry = false;
                for (int i = 0; i < count; i++) {
                    retry = printCard(request, i);
                }
            } else if (cardIndex < count) {
                retry = printCard(request, cardIndex);
            } else
                Log.e(TAG, " print error -> cardSize: " + count + " * " + cardIndex);
        }

        // retry holds the result of printCard. True clears the request and reports
        // onRequestCleared. False closes the connection and reports onPrintFailed, and the request
        // stays stored.
        if (retry)
            clearRequest();
        else {
            Log.e(TAG, " print not success !");
            disconnect();
            if (connectionCallback != null)
                connectionCallback.onPrintFailed();
        }
    }

    /**
     * @return true if print success
     */
    private boolean printCard(TopupOrder currentRequest, int cardIndex) {
        // Every write goes through the open socket. Any exception in the steps below returns
        // false.
        if(connectedThread != null) {
            try {
                // normal text style
                connectedThread.write(PrinterCommands.styleCommand(PrinterCommands.SELECT_MODE_NORMAL_FONT));
                connectedThread.write(PrinterCommands.fontCommand(PrinterCommands.SELECT_FONT_A));
                // print title
                printStyledLine("SHOP.EXAMPLE - NAP THE GIA RE", 1, PrinterCommands.ESC_ALIGN_CENTER);
                Date time = Calendar.getInstance().getTime();
                // The merchant id goes on the left and the date on the right of one fixed-width
                // row. A null current user makes this throw, and the card counts as failed.
                String row1 = formatRow("MA CH: " + appController.getCurrentUser().getId(), "Ngay: " + DateFormatter.getDayMonthFormat().format(time));
                String row2 = formatRow("MA GD: " + currentRequest.getId(), "Gio: " + DateFormatter.formatTime(time));
                printStyledLine(row1, 1, PrinterCommands.ESC_ALIGN_LEFT);
                printLine(row2, 1);
                printStyledLine("*******************", 1, PrinterCommands.ESC_ALIGN_CENTER);
                printLine(TopupOrder.describeTelco(currentRequest.getProvider()) + "     " + NumberFormatter.getInstance().formatInt(currentRequest.getValue()) + " VND", 2);

                CardInfo2 item = currentRequest.getCards().get(cardIndex);
                // Code and serial are spaced in groups of four digits. A null code makes
                // groupDigits throw, which fails this card.
                String pinCode = "" + groupDigits(item.getCardCode());
                String serial = "" + groupDigits(item.getCardSerial());

                printStyledLine("---------------------------", 2, PrinterCommands.ESC_ALIGN_CENTER);

                // print pin code
                printStyledLine("Ma the :", 1, PrinterCommands.ESC_ALIGN_LEFT);
                // The card code is rendered to a bitmap and sent as raster data instead of text.
                printBitmap(renderTextBitmap(pinCode));

                // The style and font commands are sent again after the image, before text printing
                // resumes.
                connectedThread.write(PrinterCommands.styleCommand(PrinterCommands.SELECT_MODE_NORMAL_FONT));
                connectedThread.write(PrinterCommands.fontCommand(PrinterCommands.SELECT_FONT_A));
                // print serial
                printStyledLine("So seri:", 1, PrinterCommands.ESC_ALIGN_LEFT);
                printStyledLine(serial, 3, PrinterCommands.ESC_ALIGN_CENTER);
                printStyledLine("---------------------------", 1, PrinterCommands.ESC_ALIGN_CENTER);

                // Dialing instructions are printed only for mobile-network cards.
                if (currentRequest.isMobileTelco()) {
                    printStyledLine("Nap tien:  *100*[Ma the]# [OK]", 1, PrinterCommands.ESC_ALIGN_LEFT);
                    printLine("KT tai khoan: *101# [OK]", 1);
                }

                printStyledLine("Hotline:     0900 000 000", 1, PrinterCommands.ESC_ALIGN_LEFT);
                printLine("Website: http://shop.example", 1);
                // Two extra feeds advance the paper past the last line, and flush sends the
                // buffered bytes before success is reported.
                connectedThread.write(PrinterCommands.LINE_FEED);
                connectedThread.write(PrinterCommands.LINE_FEED);
                connectedThread.flush();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.d(TAG, "Failed to send data" );
            return false;
        }
    }

    /**
     * ThermalImagePrinter turns the bitmap into ESC/POS image bytes, which are written in one
     * call. The bitmap is recycled afterwards and must not be used again.
     */
    private void printBitmap(Bitmap bitmap) throws IOException {
        if(connectedThread != null) {
            ThermalImagePrinter printer = new ThermalImagePrinter(bitmap);
            printer.applyDithering(0);
            byte[] commands = printer.toEscPosBytes();
            connectedThread.write(commands);
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the text in the platform's default charset and ends it with one line feed.
     */
    private void printLine(String text, int lines) throws IOException {
        if (connectedThread != null) {
            connectedThread.write(text.getBytes());
            connectedThread.write(PrinterCommands.LINE_FEED);
        }
    }

    /**
     * The alignment command is sent first, so the printLine call after it prints with that
     * alignment.
     */
    private void printStyledLine(String text, int lines, byte alignCommand) throws IOException {
        if (connectedThread != null) {
            connectedThread.write(PrinterCommands.alignCommand(alignCommand));
            printLine(text, lines);
        }
    }

    private static String formatRow(String left, String right) {
        // Pads the left part to 18 characters and adds one space, so the right part starts at
        // column 19 when the left part fits. For example, "MA GD: 42" has 9 characters and gets 9
        // padding spaces plus the separator. A longer left part is not cut and pushes the right
        // part along.
        return String.format("%-18s %s", left, right);
    }

    private static String groupDigits(String num) {
        StringBuilder stringBuilder = new StringBuilder(num);
        // Each insert shifts the later characters, so stepping by 5 puts a space after every four
        // digits. For example, "1234567890" gets spaces at positions 4 and 9 and becomes "1234
        // 5678 90".
        for (int i = 4; i < stringBuilder.length(); i += 5) {
            stringBuilder.insert(i, " ");
        }
        return stringBuilder.toString();
    }

    private Bitmap renderTextBitmap(String text) {
        // paint
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#000000"));
        textPaint.setTextSize(40);

        // text layout
        int textWidth = (int) textPaint.measureText(text);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int height = staticLayout.getHeight();
        int width = staticLayout.getWidth();

        // canvas
        Bitmap bitmap = Bitmap.createBitmap(width + 2, height + 8,  Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint  paint  = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawPaint(paint);
        canvas.save();
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * The receiver is registered with the application controller, not an activity. The null check
     * keeps it from being registered twice.
     */
    public void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            appController.registerReceiver(stateReceiver, filter);
        }
    }

    public void unregisterStateReceiver() {
        if (stateReceiver != null) {
            appController.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.d(TAG, "BluetoothReceiver : " + state);
            // Bluetooth switching off, or about to, closes the connection and resets the state to
            // none.
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                disconnect();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        private final InputStream inputStream; // input stream
        private final OutputStream outputStream; // output stream

        private byte[] buffer;

        /**
         * A failure getting either stream is only logged and leaves that stream null. run checks
         * the output stream before reporting a connection.
         */
        private ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tmpOut = socket.getOutputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        @Override
        public void run() {
            buffer = new byte[1024];
            Log.d(TAG, "connected thread run method");
            // output stream available: ready to print
            if (outputStream != null) {
                // The state becomes connected before printing, so a checkAndConnect call made
                // during the print takes the connected branch.
                setConnectionState(STATE_CONNECTED);
                printPendingRequest();
            } else {
                setConnectionState(STATE_NONE);
            }
        }

        /**
         * Throws IOException once the socket has been closed, and printCard turns that into a
         * failed card.
         */
        private void write(byte[] buffer) throws IOException {
            outputStream.write(buffer);
        }

        private void flush() throws IOException {
            outputStream.flush();
        }

        /**
         * Closing the socket ends the connection. The thread may already have finished, since run
         * makes a single print pass.
         */
        private void cancel() {
            try {
                socket.close();
                Log.d(TAG,"connected thread cancel method");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;

        private boolean secureConnection;

        private ConnectThread(BluetoothDevice device, boolean secureConnection) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                // A creation failure leaves socket null. run then fails in connect and takes the
                // failure path.
                tmp = device.createInsecureRfcommSocketToServiceRecord(SPPUUID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = tmp;
            this.secureConnection = secureConnection;
        }

        @Override
        public void run() {
            // cancel discovery before connecting
            bluetoothAdapter.cancelDiscovery();
            try {
                // connect
                socket.connect();
                Log.d(TAG,"connect thread run method (connected)");
                // When true, the address is saved under the key checkAndConnect reads, so the next
                // print reconnects without the device list.
                if (secureConnection)
                    AppPreferences.getInstance(appController).putString("pref_print_bluetooth_address_1", device.getAddress());
                // The connected socket is handed to ConnectedThread, which does the printing, and
                // this thread ends here.
                connectedThread = new ConnectedThread(socket);
                connectedThread.start();
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    socket.close();
                    Log.d(TAG,"connect thread run method ( close function)");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // This block shares the manager's lock, so it runs only after any connectToAddress
                // or disconnect already in progress has finished.
                synchronized (BluetoothPrinterManager.this) {
                    // An attempt replaced by a newer one leaves the newer connection alone.
                    if (connectThread != null && connectThread != this)
                        return;
                    setConnectionState(STATE_NONE);
                    // reset all connection state
                    disconnect();
                    // The caller hears of the failure only if its request is still stored. A
                    // request already cleared, for example by the device screen's onDestroy, gets
                    // no callback.
                    if (pendingRequest != null && connectionCallback != null)
                        connectionCallback.onPrintFailed();
                }
            }
        }

        public void cancel() {
            try {
                socket.close();
                Log.d(TAG,"connect thread cancel method");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ConnectionCallback {
        /**
         * Connecting bluetooth or response message will be printed later
         */
        void onWaitingForConnection();

        /**
         * Pending request cleared
         */
        void onRequestCleared();

        /**
         * Printing card failed
         */
        void onPrintFailed();
    }

    /**
     * Builds the three-byte ESC/POS commands used for receipt text. Each command is the ESC byte,
     * then a command byte, then its parameter.
     */
    private static class PrinterCommands {
        private static Byte modeByte = (byte) 0x10;

        private static Byte sizeByte = (byte) 0x10;

        private static final byte[] LINE_FEED = { (byte) 0x0A };

        /**
         * ESC byte, decimal 27
         */
        private static Byte escByte = (byte) 0x1B;

        /**
         * Parameter values for the commands below: 0 and 1 select left and centre alignment, and 0
         * selects font A and the normal print mode.
         */
        private static final byte ESC_ALIGN_LEFT = 0;
        private static final byte ESC_ALIGN_CENTER = 1;
        private static final byte SELECT_FONT_A = 0;
        private static final byte SELECT_MODE_NORMAL_FONT = 0;

        // ESC M n: select character font
        private static byte[] fontCommand(byte fontStyle) {
            return new byte[] { escByte, (byte) 0x4D, fontStyle };
        }

        // ESC a n: select justification
        private static byte[] alignCommand(byte alignStyle) {
            return new byte[] { escByte, (byte) 0x61, alignStyle };
        }

        // ESC ! n: select print mode
        private static byte[] styleCommand(byte styleType) {
            return new byte[] { escByte, (byte) 0x21, styleType };
        }
    }
}
