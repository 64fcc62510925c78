/*
 * A background service that, on each start, downloads an index of brand names with change
 * timestamps. It then refreshes the stored MAC-name data for every brand changed since the last
 * recorded update. The work runs on the lazily created cached pool. One HttpClient serves the
 * index request and every brand request, and it is shut down in finally, after which the service
 * stops itself. The stored update time moves to the index's time only when every changed brand was
 * written, so a partly failed run is repeated on the next start.
 */
package com.jaltatia.cloudrouter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.entity.CloudMacBand;
import com.jaltatia.cloudrouter.util.MacNameDatabase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MacUpdateService extends Service {

    private String baseUrl = "http://download.router-service.example/brand_mac/";
    /**
     * Created in onCreate, which runs before onStart, so the worker task always sees it set.
     */
    private MacNameDatabase store;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = new MacNameDatabase(MainApplication.getAppContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.verbose("--- MacUpdateService Start");
        // Each start submits its own task to the pool.
        LazyCachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpGet httpGet = new HttpGet(baseUrl + "index.json");
                    HttpResponse response = httpClient.execute(httpGet);
                    // A non-200 index response skips all work without throwing, yet finally still
                    // shuts down and stops the service.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String json = EntityUtils.toString(response.getEntity());
                        CloudMacBand macBand = JsonUtils.fromJson(json, CloudMacBand.class);
                        // Example: with a stored time of 1000 and an index time of 2000, the
                        // brands are checked. A brand dated 1500 is fetched, while a brand dated
                        // 900 is skipped.
                        if (macBand.updateTime.getTime() > PreferenceHelper.getMacUpdateTime()) {
                            Map<String, Date> brands = macBand.brands;
                            Set<String> brandNames = brands.keySet();
                            boolean allUpdated = true;
                            for (String brandName : brandNames) {
                                if (brands.get(brandName).getTime() > PreferenceHelper.getMacUpdateTime()) {
                                    boolean retry = true;
                                    int retryCount = 0;
                                    // Allows up to three attempts per brand. A non-200 status or
                                    // any exception leaves retry true and uses up one attempt.
                                    while (retryCount < 3 && retry) {
                                        try {
                                            HttpGet brandHttpGet = new HttpGet(baseUrl + brandName + ".json");
                                            HttpResponse brandResponse = httpClient.execute(brandHttpGet);
                                            if (brandResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                                String brandJson = EntityUtils.toString(brandResponse.getEntity());
                                                // Keep only the value after the first key, without the closing characters.
                                                int start = brandJson.indexOf(":") + 2;
                                                // Example: for {"k":"v"} the colon is at index 4, so
                                                // start is 6 and the end is 9-2=7, giving "v".
                                                brandJson = brandJson.substring(start, brandJson.length() - 2);
                                                store.replaceMacNames(brandName, brandJson);
                                                retry = false;
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        retryCount++;
                                    }
                                    // A brand that failed all three attempts blocks the timestamp
                                    // advance below, but the remaining brands are still processed.
                                    if (retry) {
                                        allUpdated = false;
                                    }
                                }
                            }
                            if (allUpdated) {
                                PreferenceHelper.setMacUpdateTime(macBand.updateTime.getTime());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Also catches a null updateTime or brands map, for instance from an index
                    // that did not parse as expected, ending the run without advancing the stored
                    // time.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the client's connections are released and the service
                    // stops even after a failure.
                    httpClient.getConnectionManager().shutdown();
                    MacUpdateService.this.stopSelf();
                    LogUtil.verbose("--- MacUpdateService End");
                }
            }
        });
    }
}
