/*
 * Uploads compressed log files from a directory to a log server, one file per call, as a multipart
 * form made of the file and a client-parameter JSON. sendLog picks the lowest-sorted matching file
 * name and takes the vid from it. It posts the form through Pitcher and deletes the file only when
 * the server accepts it. A static sendingList shared by all instances keeps a file that is already
 * being sent from being picked again. getCparam builds the "c" part from a map obtained by
 * reflection, plus the vid, a timestamp, the library version and the package version found by
 * getCAtom.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.QAV;
import com.lantalio.qav.ReflectUtils;
import com.lantalio.qav.module.logger.Timber;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qunar.lego.utils.FormPart;
import qunar.lego.utils.Goblin;
import qunar.lego.utils.HttpHeader;
import qunar.lego.utils.Pitcher;
import qunar.lego.utils.PitcherResponse;

public class QunarSender extends QAVSender {

    private static final String TAG = "QunarSender";
    /**
     * sendLog sets this from the file name before it calls getCparam, so the vid in the client
     * part matches the file being sent.
     */
    String mVid;
    
    /**
     * The names of files being uploaded, shared by every instance. A name is added before the
     * request and removed after it, whatever the outcome.
     */
    static List<String> sendingList = new ArrayList<String>();

    @Override
    protected String getCparam(Context context) {
        Object cp = ReflectUtils.invokeStaticMethod(
                "com.lantalio.libtask.HotdogConductor", 
                "cp",
                new Class[] {Context.class}, 
                new Object[] {context});
        // Only a HashMap result is used. Anything else, null included, makes this method return
        // null.
        if (cp != null && cp instanceof HashMap) {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            JSONObject obj = new JSONObject((HashMap) cp);
            if(TextUtils.isEmpty(mVid)){
                mVid = String.valueOf(QAV.getVid());
            }
            try {
                obj.put("vid", mVid);
                // "ke" holds the current wall-clock time in milliseconds, as a string.
                obj.put("ke", String.valueOf(System.currentTimeMillis()));
                obj.put("v", Goblin.version());
                obj.put("catom",getCAtom());
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // On null, sendLog sends an empty "c" part instead of skipping the upload.
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the version listed for package "com.lantalio.qav". Returns "-1" if that entry is
     * absent or the version info cannot be read.
     */
    private String getCAtom() {
        try {
            JSONArray versionInfoArray = new JSONArray(QApplication.getVersionInfo());
            int length = versionInfoArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject versionInfo = versionInfoArray.getJSONObject(i);
                // getString throws when an entry lacks "packageName", so such an entry before the
                // match ends the search and the result is "-1".
                if(versionInfo.getString("packageName").equals("com.lantalio.qav")){
                    return versionInfo.getString("version");
                }
            }

        } catch (Exception e) {
        }
        return "-1";
    }

    @Override
    public void sendLog(final Context context, File path) {
        // Returns without doing anything when offline or when the directory has no entries at all.
        if (!isNetworkConnected(context) || path.list().length == 0) {
            return;
        }
        // Network I/O follows, so callers must run this on a worker thread.
        if(Thread.currentThread()==Looper.getMainLooper().getThread())
            throw new RuntimeException("Count sendLog on Main Thread!");

        String[] logFiles = path.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                try {

                    // Keeps names such as "v42_1000" that contain both "v" and "_".
                    return name.contains("v") && name.contains("_");
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // The sort is by string, not by number, so "v10_7" comes before "v9_5" because '1' < '9'.
        Arrays.sort(logFiles);
        // Only the first file is tried. If it is already being sent, this call does nothing and
        // does not move on to the next file.
        if (logFiles.length > 0 && !sendingList.contains(logFiles[0])) {

            Timber.d(TAG, "UELogDir length = " + logFiles.length);
            String logFile = logFiles[0];
            sendingList.add(logFile);
            // "v42_1000" splits to "v42", and dropping the leading character gives "42". A name
            // like "v_1000" gives an empty vid, which getCparam then replaces with QAV.getVid().
            mVid = logFile.split("_")[0].substring(1);
            ArrayList<FormPart> parts = new ArrayList<FormPart>();
            FormPart logPart =new FormPart("ue",
                                       new File(path, logFile)
                                               .getAbsolutePath(),
                                       "application/octet-stream");
            // The log part is marked gzip because the files are written through
            // CompressUtils.doCompressString.
            logPart.addHeader("X-ClientEncoding", "gzip");
            parts.add(logPart);
            String cparam = getCparam(QAV.getContext());
            if (TextUtils.isEmpty(cparam)) {
                cparam = "";
            }
            FormPart clientPart = new FormPart("c", cparam );
            clientPart.addHeader("X-ClientEncoding", "none");
            parts.add(clientPart);

            Timber.i(TAG, cparam);

            // The address goes through serverUrl from the parent class before the request is made.
            PitcherResponse response = getPitcher(context, serverUrl("http://logs.example/api/log/ueLog"),
                    parts).request();

            // On a transport error or a code of 400 or above the file is kept, so a later call sends
            // it again.
            if (response.e != null) {
                Timber.i(TAG, "send error, response.respcode="
                        + response.respcode);
            } else if (response.respcode >= 400) {
                Timber.i(TAG, "send fail, response.respcode="
                        + response.respcode);
            } else {
                try {
                    // 使用utf-8进行bytes数组转string操作,否则中文无法解析
                    Timber.i(TAG, "上传文件{" + logFile + "}成功删除,response.content:"
                            + new String(response.content, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The delete's result is not checked. A file that fails to delete would be picked
                // again on a later call.
                new File(path, logFile).delete();
            }
            // Removing the name whatever the outcome lets a later call retry a file that failed.
            sendingList.remove(logFile);

            Timber.d(TAG, "SendUELog file : " + logFile);
        }
    }

    private Pitcher getPitcher(Context context, String url,
            ArrayList<FormPart> parts) {
        HttpHeader header = new HttpHeader();
        header.addHeader("X-ClientEncoding", "none");
        String qrid = QAVLog.getRequestId();
        if (!TextUtils.isEmpty(qrid)) {
            // The request id is sent as the "qrid" header only when it is non-empty.
            header.addHeader("qrid", qrid);
        }
        return new Pitcher(context, url, parts, header);
    }
}
