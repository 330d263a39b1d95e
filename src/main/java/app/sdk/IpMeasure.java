/*
 * Times a download of a fixed page from each given IP. HttpProbe fetches the page from one IP and
 * reports usability and throughput to an IpMeasureResultListener. That listener records usable IPs
 * and tracks bestIp and bestSpeed under the measurer's lock. It shuts the pool down after the last
 * report. The constructor copies the list and sizes the pool to it only when the global measure
 * switch is on.
 */
package app.sdk;

import com.centauri.oversea.comm.GlobalData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IpMeasure {
    public ExecutorService executor = null;
    public ArrayList<String> ips = null;
    /**
     * IPs whose probe got HTTP 200 and finished reading, in completion order.
     */
    public ArrayList<String> usableIps = null;
    public String bestIp = "";
    /**
     * Starts at 0 and only a strictly greater speed replaces bestIp, so zero-speed results never
     * become best.
     */
    public float bestSpeed = 0;
    /**
     * Compared with ips.size() to detect the last report.
     */
    public int finishedCount = 0;

    public interface MeasureListener {
    }

    public static final class HttpProbe implements Runnable  {
        public String ip = "";
        public MeasureListener listener = null;

        public HttpProbe(String ip, MeasureListener listener) {
            this.ip = ip;
            this.listener = listener;
        }

        public String buildUrl(String ip) {
            return "http://" + ip + "/http_monitor.html";
        }

        @Override
        public void run() {
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            long startTime = System.currentTimeMillis();
            int readSizes = 0;
            try {
                URL url = new URL(buildUrl(this.ip));
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

                // set params for connection
                urlConn.setConnectTimeout(1000 * 9);
                urlConn.setReadTimeout(1000 * 9);
                urlConn.setUseCaches(false);

                // Any status other than 200 reports the IP as unusable with speed 0.
                if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode()) {
                    byte[] bs = new byte[1024];
                    int act = 0;
                    is = urlConn.getInputStream();
                    baos = new ByteArrayOutputStream();

                    // The speed below is bytes per millisecond since before connecting: 2048 bytes
                    // over 512 ms gives 4.0.
                    while ((act = is.read(bs)) > 0) {
                        baos.write(bs, 0, act);
                        readSizes += act;
                    }

                    // get speed from the stream
                    float speed = readSizes / (float) (System.currentTimeMillis() - startTime);
                    ((IpMeasureResultListener)this.listener).onMeasureResult(this.ip, true, speed);
                } else
                    ((IpMeasureResultListener)this.listener).onMeasureResult(this.ip, false, 0);

            } catch (Exception e) {
                // Any failure, including a 9-second connect or read timeout, reports the IP as
                // unusable with speed 0.
                e.printStackTrace();
                ((IpMeasureResultListener)this.listener).onMeasureResult(this.ip, false,0);
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (null != baos) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public IpMeasure(ArrayList<String> ips) {
        // If the switch is off or the list is null or empty, ips, usableIps and executor all stay
        // null.
        if (GlobalData.singleton().ipMeasureSwitch && ips != null && !ips.isEmpty()) {
            this.ips = new ArrayList<String>(ips.size());
            this.ips.addAll(ips);
            this.usableIps = new ArrayList<String>();
            // One thread per IP, so every probe can run at once.
            this.executor = Executors.newFixedThreadPool(this.ips.size());
        }
    }

}
