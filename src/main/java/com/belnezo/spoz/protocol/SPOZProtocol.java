/*
 * Drives a BLE sensor's command protocol. The CMD_ and read methods turn a command code and a hex
 * payload into a string through MyBluetoothLE and write it, and they return at once in simulation
 * mode. Incoming notification strings go through dataResult, which undoes a per-byte bit rotation,
 * appends the result to a shared hex buffer and cuts complete FB…BF frames from its front by their
 * length byte. Frames whose checksum matches go to handleReceived; a frame that answers the first
 * pending command in BluetoothLEUtils also removes that command. Bad or unknown frames go to
 * receiveError, which trims the buffer and, through receiveErrorCount, eventually clears it, while
 * a Handler relays write and notify status to listeners.
 */
package com.belnezo.spoz.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnezo.spoz.blelibrary.BluetoothLEUtils;
import com.belnezo.spoz.bluetooth.MyBluetoothLE;
import com.belnezo.spoz.library.MyVariable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import util.BaseUtils;

public class SPOZProtocol {
    private static final String TAG = SPOZProtocol.class.getSimpleName();
    private static final String CMD_REPLY_RESULT_SUCCESS = "81"; // success
    private static final String CMD_REPLY_RESULT_NACK = "91";
    private static final String SPACE_ASSCII = "20";

    private static final int READ_HISTORY = 0x00;
    private static final int CLEAR_HISTORY = 0x03;
    private static final int DISCONNECT_BLE = 0x04;
    private static final int READ_USER_ID_AND_VERSION_DATA = 0x05;
    private static final int WRITE_USER_ID = 0x06;
    private static final int READ_PULSE_INFO = 0x07;
    private static final int READ_OSCILLATION_GRAPH = 0x08;
    private static final int READ_DEVICE_INFO = 0x0B;
    private static final int WRITE_DEVICE_ID = 0x0A;
    /**
     * handleReceived matches received command bytes against these. A reply's code is the sent code
     * plus 0x20, e.g. READ_GSENSOR 0xC1 answers the A1 sent by CMD_readSensorData, and READ_INFO
     * 0xCF answers AF.
     */
    private static final int CHANGE_UUID = 0xc9;
    private static final int READ_INFO = 0xcf;
    private static final int READ_GSENSOR = 0xc1;
    private static final int SET_GSENSORFREQUENCY = 0xc3;
    private static final int SET_GSENSORLIGHT = 0xc7;

    private static final int USER_ID_LENGTH = 11;
    private static final int DEVICE_ID_LENGTH = 6;

    /**
     * Threshold above which receiveError discards the whole buffer. The same counter also grows
     * once per chunk that leaves the buffer incomplete, so a frame that never completes is given
     * up after more than 10000 notifications.
     */
    private static final int RECEIVED_ERROR_COUNT = 10000;

    /**
     * Shared by dataResult and receiveError; reset to 0 when a complete buffer is recognised or
     * when handleReceived handles a known command.
     */
    private int receiveErrorCount = 0;

    /**
     * Holds decoded, uppercase hex text across notifications until whole frames can be cut from
     * its front; stays null in simulation mode.
     */
    private StringBuilder allReceivedCommand;

    private MyBluetoothLE myBluetooth;

    private boolean isSimulationMode = false;

    /**
     * Static, so one listener serves every instance. handleReceived calls it without a null check
     * when an idle-state sensor frame arrives, so it must be set before then.
     */
    public static OnDataResponseListener onDataResponseListener;
    public OnWriteStateListener mOnWriteStateListener;
    public BaseProtocol.OnNotifyStateListener mOnNotifyStateListener;

    public interface OnWriteStateListener {
        void onWriteMessage(boolean isSuccess, String message);
    }

    private Timer simulationTimer;
    /**
     * Counts ticks delivered as message 100; once it reaches 10 the simulation timer is cancelled.
     */
    public int position = 0;

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that builds this
     * object, which must have one. Message 1000 reports a write result with arg1 == 1 meaning
     * success, and 1001 forwards a notify text; each is skipped when its listener is null.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    position++;
                    if (position >= 10) {
                        simulationTimer.cancel();
                        simulationTimer = null;
                    }
                }
                break;
                case 1000: {
                    if (mOnWriteStateListener != null) {
                        mOnWriteStateListener.onWriteMessage(msg.arg1 == 1, (String) msg.obj);
                    }
                    break;
                }
                case 1001: {
                    if (mOnNotifyStateListener != null) {
                        mOnNotifyStateListener.onNotifyMessage((String) msg.obj);
                    }
                    break;
                }
            }
        }
    };

    /**
     * In simulation mode this returns before the buffer, the bluetooth reference and pairPlayer
     * are created, leaving them null. The command methods test the same flag first, so they never
     * reach those fields.
     */
    public SPOZProtocol(MyBluetoothLE myBluetooth, boolean isSimulationMode, boolean flag) {
        this.isSimulationMode = isSimulationMode;
        if(isSimulationMode){
            return;
        }

        allReceivedCommand = new StringBuilder();
        this.myBluetooth = myBluetooth;
        pairPlayer = new ArrayList<>();
    }

    /**
     * Sends A1 with a two-byte payload, CMDtype then sportmode, each as two hex digits, so both
     * must lie in 0..255; e.g. CMDtype 0 and sportmode 2 give "0002". A CMDtype of 0 also resets
     * ActionDetection before the write.
     */
    public void CMD_readSensorData(int CMDtype, int sportmode) {
        if(isSimulationMode){
            return;
        }

        if(MyVariable.deBugMode) Log.d(TAG, "0302 CMDtype="+CMDtype);
        if(MyVariable.deBugMode) Log.d(TAG, "0302 sportmode="+sportmode);
        // reset action detection
        if(CMDtype == 0x00) ActionDetection.resetAction();
        // data part -  2byte
        String assciStr = String.format("%02x",CMDtype);
        assciStr += String.format("%02x",sportmode);
        assciStr = myBluetooth.buildCmdString("A1", assciStr);
        BaseUtils.printLog("d", TAG, "cmdstring: " + assciStr);
        myBluetooth.writeMessage(assciStr, false);
    }
    /**
     * Sends A3 with one payload byte; hzmode must be in 0..255, or %02x yields more than two
     * digits and the payload grows.
     */
    public void CMD_setSensorDataFrequency(int hzmode) {
        if(isSimulationMode){
            return;
        }

        // data part -  1byte
        String assciStr = "";
        assciStr += String.format("%02x", hzmode);
        assciStr = myBluetooth.buildCmdString("A3", assciStr);
        BaseUtils.printLog("d", TAG, "1112 write1: write cmdstring: " + assciStr);
        myBluetooth.writeMessage(assciStr, false);
    }

    /**
     * Sends A7 with one payload byte, e.g. lightmode 3 gives "03"; unlike A1 and A3 it passes true
     * to writeMessage.
     */
    public void CMD_setSensorLightMode(int lightmode) {
        if(isSimulationMode){
            return;
        }

        BaseUtils.printLog("d", TAG, " CMD_setSensorLightMode＝"+lightmode);
        // data part -  1byte
        String assciStr = "";
        assciStr += String.format("%02x", lightmode);
        assciStr = myBluetooth.buildCmdString("A7", assciStr);
        BaseUtils.printLog("d", TAG, "write1: write cmdstring: " + assciStr);
        myBluetooth.writeMessage(assciStr, true);
    }

    /**
     * Sends AF with an empty payload; the CF reply is handled as READ_INFO and sets
     * Global.fw_version.
     */
    public void CMD_readInfo() {
        if(isSimulationMode){
            return;
        }

        // no data part
        String assciStr = "";
        assciStr = myBluetooth.buildCmdString("AF", assciStr);
        BaseUtils.printLog("d", TAG, "1202 cmdstring: " + assciStr);
        myBluetooth.writeMessage(assciStr, false);
    }

    /**
     * The payload is the decimal text of both ints joined, e.g. 1 and 2 give "12" and 12 and 3
     * give "123". The C9 reply is passed to GlobalCommunity.UpdateSuccessChangeName.
     */
    public void CMD_changeName(int first, int second) {
        if(isSimulationMode){
            return;
        }

        String assciStr = String.valueOf(first) + String.valueOf(second);
        assciStr = myBluetooth.buildCmdString("A9", assciStr);
        myBluetooth.writeMessage(assciStr, true);
    }


    // append space to fix user id length
    private String appendSpaceCharHexStr(String str, int appendLength) {
        StringBuilder sb = new StringBuilder(str);

        for (int i = 0; i < appendLength; i++) {
            sb.append(SPACE_ASSCII);
        }

        return sb.toString();
    }

    /**
     * Sends command 07 with no payload; readOscillationGraph and readDeviceInfo follow the same
     * pattern with 08 and 0B.
     */
    public void readPulseInfo() {
        if(isSimulationMode){
            return;
        }

        BaseUtils.printLog("d", TAG, "BPMProtocol.readPulseInfo");

        String assciStr = myBluetooth.buildCmdString("07", "");
        BaseUtils.printLog("d", TAG, "cmdstring: " + assciStr);

        myBluetooth.writeMessage(assciStr, false);
    }

    public void readOscillationGraph() {
        if(isSimulationMode){
            return;
        }

        BaseUtils.printLog("d", TAG, "BPMProtocol.readOscillationGraph");

        String assciStr = myBluetooth.buildCmdString("08", "");
        BaseUtils.printLog("d", TAG, "cmdstring: " + assciStr);

        myBluetooth.writeMessage(assciStr, false);
    }

    public void readDeviceInfo() {
        if(isSimulationMode){
            return;
        }

        BaseUtils.printLog("d", TAG, "BPMProtocol.readDeviceInfo");

        String assciStr = myBluetooth.buildCmdString("0B", "");
        BaseUtils.printLog("d", TAG, "cmdstring: " + assciStr);

        myBluetooth.writeMessage(assciStr, false);
    }

    private String convertAsciiStringToHexString(String str) {
        StringBuilder sb = new StringBuilder();

        char[] chars = str.toCharArray();
        for (char ch : chars) {
            sb.append(Integer.toHexString(ch));
        }

        return sb.toString();
    }

    private String convertHexStringToAsciiString(String s) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i = i + 2) {
            String sss = s.substring(i, (i + 2));
            int intforchar = Integer.parseInt(sss, 16);
            char chars = (char) intforchar;
            sb.append(chars);
        }

        // strip trailing spaces
        int size = sb.length();
        for (int i = size - 1; i >= 0; i--) {
            if (sb.charAt(i) == ' ') {
                sb.deleteCharAt(i);
            } else {
                break;
            }
        }

        return sb.toString();
    }

    public static String convertBytesToString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
        }
        return stringBuilder.toString();
    }

    /**
     * Decodes a raw scan record string with the same transform that dataResult applies to
     * notifications.
     */
    public String getScanRecord(String record) {
        String value=parserProtocolData(record);
        return value;
    }

    /**
     * The input must be hex pairs. Both loops run length/2 times, so an odd trailing character is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    private String parserProtocolData(String record) {
        record = parserRight(record);
        record = swapData(record);
        record = record.toUpperCase(Locale.US);
        return record;

    }

    /**
     * Swaps the two nibbles of each byte, e.g. C1 becomes 1C. After parserRight, the whole decode
     * rotates each byte left by two bits: 07 becomes C1, then 1C.
     */
    private String swapData(String record) {
        String newStr = "";
        for(int i=0; i<record.length()/2; i++) {
            int value = Integer.parseInt(record.substring(i*2, i*2+2), 16);
            int value1 = (value & 0xF0)>>4;
            int value2 = (value &0x0F)<<4;
            int valuenew = value1 | value2;
            String hv = String.format("%02x", valuenew);
            newStr += hv;
        }
        return newStr;
    }

    /**
     * Rotates each byte right by two bits. Bits 7..2 move down to 5..0, bit 0 goes to bit 6 and
     * bit 1 to bit 7; e.g. 07 gives 01 | 40 | 80 = C1.
     */
    private String parserRight(String record) {
        String newStr = "";
        for(int i=0; i<record.length()/2; i=i+1){
            int value = Integer.parseInt(record.substring(i*2, i*2+2), 16);

            int value1 = (value & 0xFC)>>2;
            int value2 = (value & 0x01)>>0;
            if(value2==0x01){
                value1 = value1|0x40;
            }
            int value3 = (value & 0x02)>>1;
            if(value3==0x01){
                value1 = value1|0x80;
            }
            String hv = String.format("%02x", value1);
            newStr += hv;
        }
        return newStr;
    }

    /**
     * mbluetooth must be non-null, since it is used for logging and command matching. A
     * notification may carry part of a frame, one frame or several, so the buffer is first checked
     * as a whole and then drained in a loop.
     */
    public void dataResult(String message,BluetoothLEUtils mbluetooth) {

        BaseUtils.printLog("d",TAG, "row dataResult  -> " + message);
        if (MyVariable.deBugMode)
            Log.i(TAG, "spoz protocol bluetooth = " + mbluetooth + ",size = "+mbluetooth.getCommArraySize());

        message = parserProtocolData(message);
        BaseUtils.printLog("d",TAG, "parser dataResult  -> " + message );

        try {
            allReceivedCommand.append(message);
            message = allReceivedCommand.toString();


            BaseUtils.printLog("d",TAG, "allReceivedCommand = " + message);

            // Only the first frame's length byte is checked. The end check looks at the buffer's
            // last two characters, so a buffer that ends mid-frame waits for more data even when
            // earlier frames are complete.
            boolean headerCorrect = isCorrectHeader(message);
            boolean endCorrect = isCorrectEnd(message);
            int lengthCorrect = getCorrectLength(message);

            BaseUtils.printLog("d",TAG, "headerCorrect = " + headerCorrect);
            BaseUtils.printLog("d",TAG, "endCorrect = " + endCorrect);
            BaseUtils.printLog("d",TAG, "lengthCorrect = " + lengthCorrect);

            // e.g. a buffer "FB03C1xxxxccBF" has length byte 03, so it needs (1+1+3+1+1)*2 = 14
            // hex characters.
            if (headerCorrect && endCorrect && (message.length() >= lengthCorrect)) {
                receiveErrorCount = 0;

                BaseUtils.printLog("d",TAG, "SPOZProtocol 全部接收完 message -> " + message);

                // Each pass cuts one frame from the front by that frame's own length byte. Every
                // branch shrinks the buffer, through delete or receiveError, so the loop ends when
                // it is empty; a substring past the buffer's end throws into the catch.
                while (allReceivedCommand.length() != 0) {

                    message = allReceivedCommand.toString();
                    lengthCorrect = getCorrectLength(message);
                    message = allReceivedCommand.substring(0, lengthCorrect);

                    BaseUtils.printLog("d",TAG, "SPOZProtocol 開始解析 message -> " + message);
                    BaseUtils.printLog("d",TAG, "SPOZProtocol 開始解析 New lengthCorrect -> " + lengthCorrect);

                    //  驗證 Checksum 是否有誤
                    String receiveChecksum = message.substring(lengthCorrect - 4, lengthCorrect - 2);
                    BaseUtils.printLog("d",TAG, "cmd = " + message.substring(4, 6));

                    String calcChecksum = myBluetooth.calcChecksum(receiveChecksum, "00", "00", "00", "00");


                    BaseUtils.printLog("d",TAG, "SPOZProtocol receiveChecksum = " + receiveChecksum);
                    BaseUtils.printLog("d",TAG, "SPOZProtocol calcChecksum = " + calcChecksum);

                    if(receiveChecksum.equals(calcChecksum)){
                        BaseUtils.printLog("d",TAG, "\t\t\t\t\tif(receiveChecksum.equals(calcChecksum)){\n");

                        int receiveCmd = Integer.parseInt(message.substring(4, 6), 16);
                        String macaddress = mbluetooth.getMacAddress();

                        // Only the first pending command in BluetoothLEUtils is compared, e.g. a
                        // pending A1 matches a received C1.
                        if (!isSimulationMode && mbluetooth.getCommArraySize() > 0) {
                            int writeCmd = Integer.parseInt(mbluetooth.getComm(0).substring(4, 6), 16);
                            BaseUtils.printLog("d",TAG, "0302 getCommArraySize writeCmd = " + Integer.toHexString(writeCmd) + " , receiveCmd = " + Integer.toHexString(receiveCmd));

                            // reply to the pending command
                            if (writeCmd == receiveCmd - 0x20) {
                                // This runs before the frame leaves the buffer. If it throws, the
                                // catch below hands the frame to receiveError. Any other frame is
                                // handled once, below.
                                handleReceived(message,macaddress);

                                BaseUtils.printLog("d",TAG, "0228 allReceivedCommand--");

                                // Both paths reset sendCount on any frame with a valid checksum;
                                // only the matching path also drops the pending command.
                                myBluetooth.sendCount=0;
                                mbluetooth.removeComm(0);
                                allReceivedCommand.delete(0, lengthCorrect);
                                continue;

                            }
                        }
                        // Here the frame leaves the buffer before handleReceived runs. An
                        // exception there still reaches the catch, which then trims a buffer that
                        // already starts at the next frame.
                        myBluetooth.sendCount=0;
                        allReceivedCommand.delete(0, lengthCorrect);
                        handleReceived(message, mbluetooth.getMacAddress());

                    } else {
                        BaseUtils.printLog("d",TAG, "SPOZProtocol 接收的Checksum錯誤 -> " + receiveChecksum);
                        receiveError(message);
                    }
                }
            } else {
                BaseUtils.printLog("d",TAG, "SPOZProtocol 還沒接收完 message -> " + message);

                // Counts chunks that leave the buffer incomplete. After more than
                // RECEIVED_ERROR_COUNT of them, receiveError runs with the counter already over
                // the limit and so clears the whole buffer.
                receiveErrorCount ++;
                if (receiveErrorCount > RECEIVED_ERROR_COUNT) {
                    receiveError(message);
                }

            }
        } catch (Exception e) {
            // Parse errors and out-of-range substrings from any step above land here. At that
            // point message holds either the whole buffer or the frame being handled.
            e.printStackTrace();

            receiveError(message);
        }

    }

    // valid response, dispatch to handler for further progress
    private void handleReceived(String message,String macAddress) {

        // Frame layout: characters 0..2 are FB, 2..4 the length, 4..6 the command and 6..length-4
        // the payload, followed by the checksum and BF. The data taken here therefore excludes the
        // command byte.
        BaseUtils.printLog("d",TAG, "handleReceived message = " + message +",macaddress ="+macAddress);


        String cmd = message.substring(4, 6);
        int receiveCmd = Integer.parseInt(cmd, 16);
        BaseUtils.printLog("d",TAG, "1026 cmd = " + receiveCmd);

        String data = message.substring(6, message.length() - 4);
        BaseUtils.printLog("d",TAG, " data = " + data);
        BaseUtils.printLog("d",TAG, " MyVariable.SpozStatus = " + MyVariable.SpozStatus);


        switch (Integer.parseInt(cmd, 16)) {

            case READ_GSENSOR:

                if(MyVariable.deBugMode) Log.d(TAG, "READ_GSENSOR cmd =" + data);
                // The first two payload bytes are skipped. The rest must hold at least 24 hex
                // characters (12 bytes) before it is passed to ActionDetection.
                data = data.substring(4, data.length());
                if(data.length()<24){
                    if(MyVariable.deBugMode) Log.d(TAG, "~~~~~length is low for sensor data");
                    return;
                }

                // MyVariable.SpozStatus decides what a sensor frame means. 1 pairs a device that
                // has no order yet, 3 checks whether the device stays still, and 2 scores the move
                // of a device that has an order; any other value ignores the frame.
                switch(MyVariable.SpozStatus){

                    case 1: // idle
                        // A non-zero order means the device already has a slot, so no pair action
                        // is raised and the receiveErrorCount reset below is skipped.
                        if(Global.getOrderByMac(macAddress)!=0){
                            if(MyVariable.deBugMode) Log.d(TAG, "0227 order="+Global.getOrderByMac(macAddress));
                            return;
                        }

                        // Action 1 is the value of ACTION_CONFIRM; rssi is passed as 0 here.
                        onDataResponseListener.onPairAction(1,macAddress,0);
                        break;

                    case 3: // runnable
                        if(!ActionDetection.checkIsStillState(macAddress, data))
                            MyVariable.NowActivity.UpdateActionIsNotStill(macAddress);
                        break;
                    case 2: // training
                        if(MyVariable.deBugMode) Log.d(TAG, "1026 STATE_TRAINING");
                        int order = Global.getOrderByMac(macAddress);
                        if(MyVariable.deBugMode) Log.d(TAG, " order="+order);
                        // A device with order 0 is not scored, and a detectLevel of 0 from
                        // ActionDetection is not reported to the activity.
                        if(order!=0){
                            int detectLevel = ActionDetection.checkAction(Global.VideoTime,data,
                                    Global.getCheckActionLevel(), order,macAddress);
                            if(MyVariable.deBugMode) Log.w("SPOZ20220316", "mac:"+macAddress+"\norder:"+order+"\npoint"+detectLevel);
                            if(MyVariable.deBugMode) Log.d(TAG, "1026 detectlevel="+detectLevel);
                            if(detectLevel!=0){
                                if(MyVariable.deBugMode) BaseUtils.printLog("d",TAG, "1026 READ_GSENSOR mac = "+macAddress+",detectlevel = " + detectLevel);
                                MyVariable.NowActivity.UpdateActionDetect(detectLevel,macAddress);
                            }

                        }

                        break;

                }


                break;

            case SET_GSENSORFREQUENCY:
                BaseUtils.printLog("d",TAG, "SET_GSENSORFREQUENCY data = " + data);
                break;

            case SET_GSENSORLIGHT:
                BaseUtils.printLog("d",TAG, "0227 SET_GSENSORLIGHT data = " + data);
                break;

            case CHANGE_UUID:
                BaseUtils.printLog("d",TAG, "CHANGE_UUID data = " + data);
                GlobalCommunity.UpdateSuccessChangeName(data);
                break;

            case READ_INFO:
                // firmware version, in tenths
                float version = Float.parseFloat(data.substring(6, 8)) * 0.1F;
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMaximumFractionDigits(2);
                Global.fw_version = "V" + numberFormat.format(version);
                break;

            default:
                // Unrecognised commands count as receive errors and return before
                // receiveErrorCount is reset. receiveError searches this payload text for BFFB but
                // trims the shared buffer.
                receiveError(data);
                return;
        }

        // Reached only for known commands, including READ_GSENSOR frames under an unlisted state.
        // The early returns for short data or an idle device that already has an order skip this
        // reset.
        receiveErrorCount = 0;
    }

    private ArrayList<Integer[]> pairPlayer;

    private void setPlayerMatchTime(int level,String macadress){

        if((pairPlayer.size()==0)||(pairPlayer.size()<Global.baseProtocolList.size())){
            pairPlayer.clear();
            for(int i=0;i<Global.baseProtocolList.size();i++){
                Integer[] rank={0,0,0,0,0};
                pairPlayer.add(rank);
            }
        }
        int G_id= Global.getBaseProtocolID(macadress);
        if(G_id==-1) return;
        Integer[] rank = pairPlayer.get(G_id);
        int current = rank[level];
        current++;
        rank[level]=current;
    }

    private int getPlayerCounter(String macadress,int maxcounter){
        int G_id= Global.getBaseProtocolID(macadress);
        if(G_id==-1) return 0;

        Integer[] rank = pairPlayer.get(G_id);
        for(int i=0;i<rank.length;i++){
            if(rank[i]>maxcounter)
                return i;
        }
        return 0;
    }


    private int getPlayerMatchLight(int level){
        switch (level){
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * message should start with FB
     */
    private boolean isCorrectHeader(String message) {
        return message.startsWith("FB");
    }

    /**
     * message should end with BF
     */
    private boolean isCorrectEnd(String message) {
        return message.endsWith("BF");
    }

    /**
     * message correct length in hex chars
     * start + length + data length + checksum + end
     */
    private int getCorrectLength(String message) {
        // e.g. length byte 05 gives (1+1+5+1+1)*2 = 18 hex characters. A string shorter than four
        // characters throws here.
        int dataLength = Integer.parseInt(message.substring(2,4),16);
        int commandLength = 1 + 1 + dataLength + 1 + 1;
        return commandLength * 2;
    }

    /**
     * Increments receiveErrorCount first. Once it exceeds RECEIVED_ERROR_COUNT, the whole buffer
     * is cleared and the counter restarts at 0.
     */
    private void receiveError(String message) {
        BaseUtils.printLog("e",TAG, "接收錯誤 receiveError = " + message);
        BaseUtils.printLog("e",TAG, "接收錯誤  receiveErrorCount = " + receiveErrorCount);

        receiveErrorCount ++;

        int length = allReceivedCommand.length();

        if (receiveErrorCount > RECEIVED_ERROR_COUNT) {
            receiveErrorCount = 0;
            allReceivedCommand.delete(0, length);
        } else {

            // If message contains BFFB, start+2 characters are removed, which includes the first
            // frame's end marker; e.g. BFFB at index 12 removes 14 characters and leaves the
            // buffer at the next FB. With no BFFB, the whole buffer is dropped.
            int start = message.indexOf("BFFB");
            if (start != -1) {
                length = start + 2;
            }
            allReceivedCommand.delete(0, length);
        }
    }


    /**
     * Replaces the static listener for every instance, not only this one.
     */
    public void setOnDataResponseListener(OnDataResponseListener onResponseListener) {
        onDataResponseListener = onResponseListener;
    }
    /**
     * onPairAction is raised from handleReceived for idle-state sensor frames; the shown code
     * never calls onReadActionDetect.
     */
    public interface OnDataResponseListener {
        void onPairAction(int action,String macaddress,int rssi);
        void onReadActionDetect(int action,String macaddress);
    }
    public static final int ACTION_MATCH = 0;
    public static final int ACTION_CONFIRM = 1;

    /**
     * mHandler reads this listener when message 1001 arrives; if it is null, notify texts are
     * dropped.
     */
    public void setOnNotifyStateListener(BaseProtocol.OnNotifyStateListener onNotifyStateListener) {
        this.mOnNotifyStateListener = onNotifyStateListener;
    }
    /**
     * mHandler reads this listener when message 1000 arrives; if it is null, write results go
     * unreported.
     */
    public void setOnWriteStateListener(SPOZProtocol.OnWriteStateListener onWriteStateListener) {
        this.mOnWriteStateListener = onWriteStateListener;
    }

}
