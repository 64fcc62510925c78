/*
 * Finds routers on the local network with a UDP broadcast probe, and sends a JSON logout request
 * to the router over HTTP. discoverRouters builds a 35-byte probe, stamps a random sequence number
 * and a checksum from computeChecksum, and broadcasts it on port 5001. It then listens for three
 * seconds on a pool thread and passes each reply to parseDatagram, which checks the magic value,
 * length and checksum and decodes TLV records into a RouterDiscoverDatagram. Accepted routers are
 * collected and handed to the callback's onSuccess; other failures go to onError. logout builds a
 * nested request map and passes it to sendRequest, which builds the URL from stored preferences.
 */
package com.jaltatia.cloudrouter.api;

import android.app.Activity;

import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

public class RouterDiscovery implements ApiCallback {


    /**
     * Builds the body as nested maps, {"system": {"logout": null}, "method": "get"}, and hands it
     * to sendRequest.
     */
    public static void logout(Activity activity, boolean showDialog,String tag, ResultCallback callback){
        CloudRequstHashMap logoutMap = new CloudRequstHashMap();
        HashMap<String,Object> systemMap = new CloudRequstHashMap();
        systemMap.put("logout",null);
        logoutMap.put("system",systemMap);
        logoutMap.put("method","get");
        sendRequest(activity,showDialog,tag,logoutMap,callback);
    }

    private static void sendRequest(Activity activity, boolean showDialog,String tag, CloudRequstHashMap map, ResultCallback callback){
        // A null encoded token becomes an empty string, so the URL always has a stok= segment,
        // possibly empty.
        String stok = CommonUtils.urlEncode(PreferenceHelper.getAccessToken("com_jaltatia_preference_router"));
        if(stok==null){
            stok = "";
        }
        // The router IP comes from preferences, with the system property, or its built-in value,
        // passed as the fallback; the map is serialized to JSON as the request body.
        String url = "http://" + PreferenceHelper.getRouterIp(System.getProperty("cloudrouter.router.default_ip", "192.168.1.1"))
                + "/stok="+ stok + "/ds";
        String requestBody = JsonUtils.toJson(map);
        CloudRequestHelper.requestWithRetryDialog(activity,showDialog,tag,url,requestBody,callback);

    }

    /**
     * 使用UDP广播发现同一局域网下的路由器
     * @param callback
     */
    public static void discoverRouters(final String ip, final ListResultCallback callback){
        // All socket work runs on the shared pool, so this method returns at once and the callback
        // is invoked from the worker thread, not the caller's.
        LazyCachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<RouterDiscoverDatagram> list = new ArrayList<RouterDiscoverDatagram>();
                // The probe is a 14-byte header followed by one TLV record whose 4-byte header
                // declares 17 value bytes, so 14 + 4 + 17 = 35.
                byte[] data = new byte[35];

                // Random value in 0..65534; only its 16 bits are sent, big-endian in bytes 12-13,
                // and parseDatagram compares replies against it.
                int seqNum = (int) (Math.random() * 0xffff);

                data[0] = 0x01;
                data[1] = 0x02;
                // Byte 2 is the offset that parseDatagram treats as the start of the TLV area
                // (0x0e = 14).
                data[2] = 0x0e;
                data[3] = 0x00;

                // Bytes 4-7 hold the big-endian magic value that parseDatagram requires in every
                // reply.
                data[4] = (byte) 0xe1; //0xe12b83c7
                data[5] = (byte) 0x2b;
                data[6] = (byte) 0x83;
                data[7] = (byte) 0xc7;

                //checksum 8~9
                data[8] = 0x00;
                // The checksum bytes must be zero while the checksum is computed; they are filled
                // in afterwards.
                data[9] = 0x00;

                data[10] = 0x00;
                // Bytes 10-11 give the big-endian length of the TLV area, 0x15 = 21 bytes, which
                // ends exactly at byte 35.
                data[11] = 0x15; //length

                data[12] = (byte) ((seqNum & 0xff00) >> 8);
                data[13] = (byte) (seqNum & 0xff);

                // One TLV record: type 0x0005 (read as the MAC by parseDatagram), length 0x0011 =
                // 17, followed by 17 zero value bytes.
                data[14] = 0x00; //TLV
                data[15] = 0x05;
                data[16] = 0x00;
                data[17] = 0x11;

                data[18] = 0x00;
                data[19] = 0x00;
                data[20] = 0x00;
                data[21] = 0x00;
                data[22] = 0x00;
                data[23] = 0x00;
                data[24] = 0x00;
                data[25] = 0x00;
                data[26] = 0x00;
                data[27] = 0x00;
                data[28] = 0x00;
                data[29] = 0x00;
                data[30] = 0x00;
                data[31] = 0x00;
                data[32] = 0x00;
                data[33] = 0x00;
                data[34] = 0x00;

                char checksum = computeChecksum(data, 35);
                LogUtil.debugWithTag(RouterDiscovery.class.getName(), "checksum " + Integer.toBinaryString(checksum & 0xff));

                // The low byte is stored in byte 8 and the high byte in byte 9, the same order
                // parseDatagram compares.
                data[9] = (byte) ((checksum & 0xff00) >> 8);
                data[8] = (byte) (checksum & 0xff);

                DatagramSocket udpSocket = null;
                byte[] inbuf = new byte[512];
                try {

                    // Created unbound so that SO_REUSEADDR can be set before binding to port 5001,
                    // the same port the probe is sent to.
                    udpSocket = new DatagramSocket(null);
                    udpSocket.setReuseAddress(true);
                    udpSocket.bind(new InetSocketAddress(5001));

                    // Constructed on inbuf, but setData swaps in the probe, so inbuf stays free to
                    // act as the receive buffer.
                    DatagramPacket outpack = new DatagramPacket(inbuf, inbuf.length);
                    outpack.setData(data);
                    outpack.setLength(data.length);
                    outpack.setPort(5001);
                    // The destination is the limited broadcast address unless the system property
                    // overrides it.
                    outpack.setAddress(InetAddress.getByName(System.getProperty("cloudrouter.discovery.broadcast", "255.255.255.255")));
                    udpSocket.send(outpack);

                    // Replies are collected for a 3000 ms window measured from just after the
                    // send.
                    long curTimeMillis = System.currentTimeMillis();
                    long delay = 3000;

                    // Each pass shrinks the socket timeout to the time left; for example, after
                    // 1200 ms the next receive waits at most 1800 ms, and a timeout jumps to the
                    // SocketTimeoutException handler.
                    for (int spentTime = (int) (System.currentTimeMillis() - curTimeMillis); spentTime < delay;
                            spentTime = (int) (System.currentTimeMillis() - curTimeMillis)) {
                        if (spentTime == 0) {
                            udpSocket.setSoTimeout((int) delay);
                        } else {
                            udpSocket.setSoTimeout((int) delay - spentTime);
                        }

                        // Every reply is read into the same 512-byte inbuf, so each receive
                        // overwrites the bytes of the previous reply.
                        DatagramPacket inpack = new DatagramPacket(inbuf, inbuf.length);
                        udpSocket.receive(inpack);

                        // Replies from the address passed as ip are skipped; because the socket
                        // listens on the port it broadcasts to, this lets the caller filter out
                        // its own probe.
                        if (inpack.getAddress().getHostAddress().compareTo(ip) == 0) {
                            continue;
                        }

                        // parseDatagram returns null for a bad magic value, length or checksum;
                        // isSupported returns true for every datagram.
                        RouterDiscoverDatagram datagram = parseDatagram(inbuf, seqNum);
                        if (datagram != null && RouterDiscovery.isSupported(datagram)) {
                            // The sender's address overwrites any ip value decoded from a type-8
                            // TLV record.
                            datagram.ip = inpack.getAddress().getHostAddress();
                            LogUtil.debugWithTag(RouterDiscovery.class.getName(), "discoverActiveRouter " + datagram.ip + " devType: " + datagram.devType + " alias: " + datagram.alias + " supportAppVer: " + datagram.supportAppVer);
                            boolean newerThanV103 = false;
                            try {
                                String[] versions = datagram.supportAppVer.split("\\.");
                                // major * 10000 + minor * 100 + patch
                                int supportAppVer = (Integer.parseInt(versions[0]) * 10000 + Integer.parseInt(versions[1]) * 100 + Integer.parseInt(versions[2]));
                                // Example: "1.8.12" gives 1*10000 + 8*100 + 12 = 10812, which is
                                // above 10811; "1.8.11" gives exactly 10811 and fails the check.
                                if (supportAppVer > 10811) {
                                    newerThanV103 = true;
                                }
                            } catch (Exception ex) {
                                // A null, short or non-numeric version string throws; the
                                // exception is logged and the flag stays false.
                                LogUtil.debugWithTag(RouterDiscovery.class.getName(), ex.toString());
                            } finally {
                                // This runs even when version parsing failed: devType 1 is kept
                                // regardless of version, 18 and 19 only when the version check
                                // passed, and other types are dropped; contains relies on
                                // RouterDiscoverDatagram.equals to skip duplicates.
                                if (datagram.devType == 1) {
                                    if (!list.contains(datagram)) {
                                        list.add(datagram);
                                    }
                                } else if (datagram.devType == 18 || datagram.devType == 19) {
                                    if (newerThanV103) {
                                        if (!list.contains(datagram)) {
                                            list.add(datagram);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when the window runs out between receives rather than during a
                    // blocking receive.
                    callback.onSuccess(list);
                    LogUtil.debugWithTag(RouterDiscovery.class.getName(), "discoverActiveRouter size " + list.size());

                } catch(SocketTimeoutException e){
                    // The usual end of the window: a receive timed out, so the list gathered so
                    // far is still delivered as a success.
                    LogUtil.debugWithTag(RouterDiscovery.class.getName(), "discoverActiveRouter time out size " + list.size());
                    callback.onSuccess(list);
                } catch(Exception e){
                    // Any other failure, such as bind, send or address lookup, is reported with
                    // code 99999, and the partial list is not delivered.
                    callback.onError(new TPException(99999, e.toString()));
                    LogUtil.debugWithTag(RouterDiscovery.class.getName(), e.toString());
                } finally {
                    if (udpSocket != null) {
                        // Closed on every path so that port 5001 is released for the next
                        // discovery.
                        udpSocket.close();
                    }
                }
            }
        });



    }

    /**
     * Returns true for every datagram; filtering by devType and version happens in
     * discoverRouters.
     */
    public static boolean isSupported(RouterDiscoverDatagram datagram) {

        return true;
    }

    /**
     * Validates a reply and decodes its TLV records, returning null on failure; it clears bytes
     * 8-9 of the caller's array while recomputing the checksum.
     */
    private static RouterDiscoverDatagram parseDatagram(byte[] data, int seqNum) {

        RouterDiscoverDatagram datagram = new RouterDiscoverDatagram();

        // Only the 14-byte header is required here; the TLV bounds are checked separately below.
        if (data == null || data.length < 14) {
            LogUtil.debugWithTag(RouterDiscovery.class.getName(), "datagram too short");
            return null;
        }

        // Bytes 4-7 are combined big-endian; masking each shifted byte strips the sign extension
        // of Java's signed bytes.
        int magicNum = (((int) data[4] << 24) & 0xff000000)
                | (((int) data[5] << 16) & 0xff0000)
                | (((int) data[6] << 8) & 0xff00)
                | ((int) data[7] & 0xff);

        // A sequence mismatch is only logged; the reply is still accepted if the remaining checks
        // pass.
        if ((data[12] != (byte) ((seqNum & 0xff00) >> 8)) || (data[13] != (byte) (seqNum & 0xff))) {
            LogUtil.debugWithTag(RouterDiscovery.class.getName(), "seq num not match datagram[12][13] " + (data[12]) + " " + (data[13]) + " seqNum " + ((seqNum & 0xff00) >> 8) + " " + (seqNum & 0xff));
        }

        if (magicNum != 0xe12b83c7) {
            LogUtil.debugWithTag(RouterDiscovery.class.getName(), "magic num not match");
            return null;
        }

        // Read as a signed byte, so an offset of 0x80 or more becomes negative and is rejected
        // below.
        int index = data[2]; // TLV start
        int msgLength = ((((int) data[10]) << 8) & 0xff00) | ((int) data[11] & 0xff);

        // The TLV area must fit inside the buffer; for example, offset 14 with length 21 needs at
        // least 35 bytes.
        if (index < 0 || index + msgLength > data.length) {
            LogUtil.debugWithTag(RouterDiscovery.class.getName(), "length not match");
            return null;
        }

        // The sender computed its checksum with these bytes zeroed, so they are saved and cleared
        // before recomputing over the header plus the TLV area.
        byte low = data[8];
        byte high = data[9];
        data[8] = 0x00;
        data[9] = 0x00;

        char checksum = computeChecksum(data, index + msgLength);

        if ((low != (byte) (checksum & 0xff)) || (high != (byte) ((checksum & 0xff00) >> 8))) {
            LogUtil.debugWithTag(RouterDiscovery.class.getName(), "checksum not match");
            return null;
        }

        int tvlLength;
        int end = data[2] + msgLength;
        while (index < end) {
            // Each record needs a 4-byte header, a 2-byte type and a 2-byte length, both
            // big-endian.
            if (index + 4 > end) {
                LogUtil.debugWithTag(RouterDiscovery.class.getName(), "tlv header out of range");
                return null;
            }
            short type = (short) ((((int) data[index] << 8) & 0xff00) | ((int) data[index + 1] & 0x00ff));
            tvlLength = ((((int) data[index + 2]) << 8) & 0xff00) | ((int) data[index + 3] & 0xff);

            // Rejects a record whose value would run past the declared area, which keeps the
            // String constructors below in bounds.
            if (tvlLength > end - index - 4) {
                LogUtil.debugWithTag(RouterDiscovery.class.getName(), "tlv length out of range");
                return null;
            }

            // Unknown types are skipped; if a type repeats, the later record overwrites the
            // earlier value. Strings use the platform default charset.
            if (type == 5) {
                datagram.mac = new String(data, index + 4, tvlLength).toUpperCase();
            }

            if (type == 6) {
                datagram.lanIp = new String(data, index + 4, tvlLength);
            }

            if (type == 7 && tvlLength >= 1) {
                // devType is the first value byte, kept as a signed byte.
                datagram.devType = data[index + 4];
            }

            if (type == 8) {
                datagram.ip = new String(data, index + 4, tvlLength);
            }

            if (type == 11) {
                datagram.model = new String(data, index + 4, tvlLength);
            }

            if (type == 10) {
                datagram.alias = new String(data, index + 4, tvlLength);
            }

            if (type == 12) {
                datagram.supportAppVer = new String(data, index + 4, tvlLength);
            }

            // For type 0x19 the first value byte is netMode and the remaining tvlLength - 1 bytes
            // are netInfo.
            if (type == 0x0019 && tvlLength >= 1) {
                datagram.netMode = data[index+4];
                datagram.netInfo = new String(data, index + 5, tvlLength - 1);
            }

            // 继续其它的TVL key-value
            index += (tvlLength + 4);
        }

        // Fields without a matching record keep whatever value the new RouterDiscoverDatagram had.
        return datagram;

    }


    /**
     * Adds 16-bit words with data[i] as the low byte and data[i+1] as the high byte, folds carries
     * back once, and returns the ones' complement. For example, {0x01, 0x02} gives 0x0201 and
     * returns 0xFDFE; null returns 0.
     */
    private static char computeChecksum(byte[] data, int length) {
        if (data == null) {
            return (char) 0;
        }

        int sum = 0;
        int word = 0;
        int tmp = 0;
        int i = 0;

        while (length > 1) {
            word = (data[i + 1] << 8) & 0xff00 | data[i] & 0xff;
            sum += word;
            length -= 2;
            i += 2;
        }

        if (length > 0) {
            // An odd trailing byte is added as the high byte of a word whose low byte is zero.
            sum += (data[i] << 8) & (0xff00);
        }

        // Carries above bit 15 are added back into the low 16 bits before inversion.
        tmp = sum >> 16;

        if (tmp != 0) {
            sum = (sum & 0xffff) + tmp;
            sum = (char) sum;
        }

        return (char) (~(sum & 0xffff));
    }

}
