/*
 * Shows a device summary and a log file, loading the log 200 lines at a time from its end and
 * putting older pages in front as the user scrolls to the top. initData picks the file and starts
 * an AsyncTextLoadTask: a .log path is used as given, and any other path is treated as an archive
 * and its first unzipped entry is used. Each task runs tail() off the UI thread starting from
 * lastAvailableIndex, and tail() moves that index back to where the next older page begins. The
 * scroll callback and onPostExecute share isLoading under a lock on the class.
 */
package com.tencent.aisee.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.R;
import com.tencent.aisee.callback.OnScrollChangedListenerSimple;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.proguard.DeviceInfo;
import com.tencent.aisee.proguard.FileUtil;
import com.tencent.aisee.proguard.NetworkUtil;
import com.tencent.aisee.proguard.ZipUtil;
import com.tencent.aisee.views.BorderScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sdk.support.common.log.core.Logger;

public class ViewLogActivity extends BaseAbstractActivity {

    public static final String TAG = ViewLogActivity.class.getSimpleName();
    public TextView tvExtraInfo;
    public TextView tvShowLogDetail;
    public BufferedReader reader = null;
    public BorderScrollView contentScroll;
    public File logFile;
    public String logFilePath;
    /**
     * Set by the scroll callback before it starts a page load and cleared in onPostExecute; it is
     * only read and written inside synchronized (ViewLogActivity.class) blocks.
     */
    public boolean isLoading;

    /**
     * Stays 0 until the first page has been shown and its delayed runnable has run, then holds a
     * copy of lastAvailableIndex; onPostExecute appends while it is 0 and prepends after that.
     */
    public long initAvailableIndex;

    /**
     * Byte offset from which tail() scans backwards for the next older page: 0 means start from
     * the end of the file, and -1 means the first line has been read, so any later tail() returns
     * an empty list.
     */
    public long lastAvailableIndex;
    public String fid;
    public TextView tvSendLog;

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_view_log;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        tvExtraInfo = findViewById(R.id.tv_extra_info);
        tvShowLogDetail = findViewById(R.id.tv_log_detail);
        tvShowLogDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        logFilePath = getIntent().getStringExtra("LogFilePath");
        fid = getIntent().getStringExtra("fid");

        // Builds the fixed header text shown above the log; the memory and disk entries print
        // DeviceInfo values as available/total.
        StringBuffer stringBuffer = new StringBuffer();
        Map<String, String> deviceInfo = DeviceInfo.getDeviceInfo(this);
        stringBuffer = stringBuffer.append("手机品牌：").append(Build.BRAND)
                .append("\n手机型号：").append(Build.MODEL.replaceAll("[\\s*\t\n\r]", "")).append("\n")
                .append("系统版本：").append(Build.VERSION.RELEASE).append("\n")
                .append("App版本：").append(GlobalConfig.getInstance().getBaseUrl()).append("\n")
                .append("网络类型：").append(NetworkUtil.getNetworkType(this)).append("\n")
                .append("内存占用：").append(deviceInfo.get("hardware_ram_avail")).append("/").append(deviceInfo.get("hardware_ram_total")).append("\n")
                .append("磁盘占用：").append(deviceInfo.get("hardware_rom_avail")).append("/").append(deviceInfo.get("hardware_rom_total"));
        tvExtraInfo.setText(stringBuffer.toString());

        contentScroll = findViewById(R.id.sc_log_detail);
        // Reaching the top of the scroll view asks for the next older page, unless a load started
        // here is still running.
        contentScroll.setOnScrollChangedListener(new OnScrollChangedListenerSimple() {
            @Override
            public void onScrollTop() {
                super.onScrollTop();
                synchronized (ViewLogActivity.class) {
                    if (!isLoading) {
                        isLoading = true;
                        new AsyncTextLoadTask(logFile).execute();
                    }
                }
            }

        });

        tvSendLog = findViewById(R.id.tv_send_log);
        tvSendLog.setOnClickListener(this);
    }

    @Override
    public void initData() {
        try {
            // A path ending in .log is read in place; any other path is unpacked into the app log
            // directory, and only the first extracted file is shown.
            logFile = new File(logFilePath);

            // read log
            if (logFile.getName().endsWith(".log")) {
                new AsyncTextLoadTask(logFile).execute();
                return;
            }

            // unzip
            List<String> logFiles = ZipUtil.unzip(logFilePath, FileUtil.getLogDirPath(this));

            // 解压后文件列表
            if (logFiles.size() <= 0) {
                // An archive that yields no files gets placeholder text, and no load task runs.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvShowLogDetail.append("暂无日志..");
                    }
                });
            } else {
                logFile = new File(logFiles.get(0));
                File toFile = new File(FileUtil.getLogDirPath(ViewLogActivity.this) + File.separator + fid + ".log");
                // The file is renamed to <fid>.log only when fid is non-empty, before the load task
                // reads it; later pages read the renamed file too.
                if (!TextUtils.isEmpty(fid) && logFile.renameTo(toFile)) {
                    logFile = toFile;
                }
                new AsyncTextLoadTask(logFile).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "view log error:" + e.getMessage());
            // Any exception above, such as the NullPointerException from new File(null) when the
            // extra is missing, leaves the failure text in place of log content.
            tvShowLogDetail.setText("解析log失败");
        }
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.view_log));
    }

    /**
     * 从 lastAvailableIndex 向前读取最多200行日志并显示
     */
    public class AsyncTextLoadTask extends AsyncTask<Object, String, String> {
        public File file;

        public AsyncTextLoadTask(File file) {
            this.file = file;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Object... voids) {
            // Joins the page into one string with a newline after each line; a null file or null
            // list gives an empty string, so nothing visible is added.
            StringBuilder result = new StringBuilder();
            if (file == null) {
                return "";
            }
            // Passing f=false makes tail() return lines in file order; tail() also moves
            // lastAvailableIndex, which the next task reads.
            ArrayList<String> logs = tail(file, lastAvailableIndex, 200, Charset.forName("UTF-8"), false);
            if (logs == null) {
                return "";
            }
            for (int i = 0; i < logs.size(); i++) {
                result.append(logs.get(i));
                result.append("\n");
            }
            return result.toString();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The first page is appended; every later page holds older lines, so it is placed in
            // front of the text already shown.
            if (initAvailableIndex == 0) {
                tvShowLogDetail.append(result);
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(result).append(tvShowLogDetail.getText());
                tvShowLogDetail.setText(stringBuffer.toString());
            }
            synchronized (ViewLogActivity.class) {
                isLoading = false;
            }

            // Runs 100 ms after this callback; only on the first page does it record the index and
            // scroll to the bottom.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initAvailableIndex == 0) {
                        initAvailableIndex = lastAvailableIndex;
                        // 默认滚动到底部
                        contentScroll.fullScroll(ScrollView.FOCUS_DOWN); // 滚动到最底部
                    }
                }
            }, 100);
        }
    }

    /**
     * Scans backwards byte by byte for '\n' and reads each line with readLine(), collecting lines
     * newest first and reversing them when f is false. Example: for the 6-byte file "ab\ncd\n" and
     * offset 0, the scan starts at byte 4, stops on the newline at byte 2, reads "cd" and sets
     * lastAvailableIndex to 1; the next pass reaches byte 0, reads "ab" and sets -1, giving ["ab",
     * "cd"].
     */
    private ArrayList<String> tail(File file, long offset, int lines, Charset charset, boolean
            f) {
        ArrayList<String> result = new ArrayList<String>();
        RandomAccessFile fileAccess = null;
        try {
            fileAccess = new RandomAccessFile(file, "r");
            long offsetStart = 0;
            long charAt = fileAccess.length();
            // Offset 0 starts at the last byte. An empty file (length 0 gives -1) and a -1 left by
            // an earlier call both fail the next check and return an empty list.
            if (offset == 0) {
                offsetStart = charAt - 1;
            } else {
                offsetStart = offset;
            }
            if (offsetStart < 0) { // 已读到文件开头，没有更早的行
                return result;
            }
            long start = offsetStart;
            fileAccess.seek(start); // 跳到第一个字符偏移位置，准备渐次解析
            for (int i = 0; i < lines; i++) {  // 取lines次数
                if (start <= 0) {             // 文件起始位置，不能再解析
                    break;
                }

                // The last byte is stepped over, so a trailing newline does not end the first scan
                // at once with an empty line.
                if (start == charAt - 1) { // 第一次不用解析，直接指向最后一个字符
                    start--;
                    fileAccess.seek(start);
                }

                // When '\n' is read, the pointer already sits on the first byte of the line that
                // follows it.
                for (int c = fileAccess.read(); // 这里直接跟换行符相比
                     c != '\n'; // 未匹配到分隔符
                     c = fileAccess.read()) {
                    if (start == 0) { // 文件首行从第0个字节开始
                        fileAccess.seek(0);
                        break;
                    }
                    start--;
                    fileAccess.seek(start);
                }

                long nextMark = fileAccess.getFilePointer();
                // readLine() maps each byte to one char. getBytes("ISO-8859-1") turns those chars
                // back into the same bytes, and the String constructor decodes them with the given
                // charset.
                byte[] bytes = fileAccess.readLine().getBytes("ISO-8859-1");
                result.add(new String(bytes, charset));

                // nextMark is the line's first byte and nextMark - 1 its preceding newline, so the
                // next line ends at nextMark - 2; a line starting at byte 0 or 1 marks the start
                // of the file as reached with -1.
                if (nextMark <= 1) {
                    lastAvailableIndex = -1;
                } else {
                    lastAvailableIndex = nextMark - 2;
                    fileAccess.seek(lastAvailableIndex);
                }
            }

            if (!f) {
                Collections.reverse(result); // 此处集合顺序是从后向前，需反转
            }
        } catch (FileNotFoundException e) {
            // I/O errors are only printed; the lines gathered so far are still returned,
            // unreversed if the failure came before the reverse step.
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileAccess != null) {
                try {
                    fileAccess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The send-log tap goes to the listener registered on the AiSee singleton; with none
        // registered, the tap does nothing.
        if (v.getId() == R.id.tv_send_log) {
            if (AiSee.getInstance().getSendLogActionListener() != null) {
                AiSee.getInstance().getSendLogActionListener().onSendLogAction(this);
            }
        }
    }
}
