/*
 * Fetches update metadata from the version URL and turns it into an ApkInfo. When the saved
 * ApkInfo says a download is pending, it streams the package to a fixed file while computing its
 * MD5. A matching or absent digest marks the download done and saves the ApkInfo. A mismatch or
 * I/O failure deletes the file, so the saved flag keeps asking for a download.
 */
package com.quamelia.zbb.service;

import android.app.IntentService;
import android.content.Intent;

import com.quamelia.zbb.api.ApiClient;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.model.ApkInfo;
import com.quamelia.zbb.util.UpdateChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class CheckNewVersionService extends IntentService {


    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public CheckNewVersionService() {
        super("com.quamelia.earnmoney.checkversion");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     * 检测是否有版本更新
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null response means nothing is downloaded on this run.
        JSONObject apkInfoJson = ApiClient.fetchVersionInfo(UpdateChecker.getVersionUrl());
        if (null != apkInfoJson) {
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.path = apkInfoJson.optString("path");
            apkInfo.versionCode = apkInfoJson.optInt("code");
            apkInfo.remark = apkInfoJson.optString("remark");
            // md5 stays null when the key is absent, which later skips the digest check.
            if (apkInfoJson.has("md5")) {
                apkInfo.md5 = apkInfoJson.optString("md5");
            }
            // The need-download flag comes from saved state, not from the server response, so a
            // new server version alone does not start a download.
            apkInfo.needDownload = UserManager.getApkInfo().needDownload;
            downloadApk(apkInfo);
        }
    }

    /**
     * 下载更新安装包到固定路径
     */
    public static void downloadApk(ApkInfo apkInfo) {
        // Blocking network and file I/O on the calling thread; onHandleIntent calls it on the
        // IntentService worker thread.
        if (apkInfo.needDownload) {
            URL url;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                url = new URL(apkInfo.path);
                connection = (HttpURLConnection) url.openConnection();
                String fileName = UpdateChecker.getApkFilePath();
                File file = new File(fileName);
                inputStream = connection.getInputStream();
                if (!(file.getParentFile().exists())) {
                    file.getParentFile().mkdirs();
                }
                // Any earlier file is replaced, so a new download never appends to old bytes.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();

                }
                file.createNewFile();
                // 创建一个FileOutputStream对象
                fos = new FileOutputStream(file);
                // Hashing each chunk as it is written gives the digest of exactly the bytes saved,
                // without reading the file again.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[1024];// 1K的数据缓冲
                int len;
                // 将URL
                // HttpURLConnection对象的输入流的数据写入文件系统
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    digest.update(buffer, 0, len);
                }
                fos.flush();
                inputStream.close();

                connection.disconnect();
                // The expected value is trimmed and compared as hex ignoring case; a null, empty
                // or blank md5 skips the check.
                if (apkInfo.md5 != null && apkInfo.md5.trim().length() > 0
                        && !apkInfo.md5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
                    // The stream is closed and nulled before the delete, so the finally block does
                    // not close it again.
                    fos.close();
                    fos = null;
                    file.delete();
                    return;
                }
                // 更新成功后清除标志
                apkInfo.needDownload = false;
                // Saving needDownload as false stops later runs from downloading until saved state
                // sets it again.
                UserManager.saveApkInfo(apkInfo);
            } catch (MalformedURLException e) {
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                // A failed transfer or write deletes the partial file so it is not taken for a
                // complete package.
                new File(UpdateChecker.getApkFilePath()).delete();
            } catch (NoSuchAlgorithmException e) {
            } finally {
                // Each resource is closed only if it was opened, and close errors are ignored.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes two lowercase hex digits per byte; b & 0xff turns a byte of -1 into 255, printed as
     * ff, so a 16-byte MD5 gives 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
