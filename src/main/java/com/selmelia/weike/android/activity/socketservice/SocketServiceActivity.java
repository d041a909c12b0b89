/*
 * Sends one message to the chat server over a new socket per call and waits for the reply that
 * carries the same message id. sendForResp runs the exchange on its own thread and bounds the
 * wait. exchange reads the server address from preferences, writes one encoded line and reads
 * lines until one matches. Every connection, read or timeout failure becomes TimeoutException.
 * Subclass activities also get a helper that lists the names of invited members.
 */
package com.selmelia.weike.android.activity.socketservice;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.entity.EtohUser;

import net.zdsoft.weixinserver.message.common.AbstractMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 与聊天服务器通信的界面基类。聊天服务器地址取自设置 chat.server（host:port）。
 * 每条消息为一行 AbstractMessage.encode() 文本，应答带请求的消息 id。
 */
public class SocketServiceActivity extends BaseActivity {
    public static final String CHAT_SERVER = "chat.server";

    /**
     * 发送消息并等待应答，超时抛 TimeoutException（前两个参数保留，传 null）
     */
    public AbstractMessage sendForResp(Object session, Object callback, AbstractMessage message, long timeoutMillis)
            throws TimeoutException {
        // The session and callback arguments are ignored. The activity itself is the context used
        // for reading preferences.
        return sendForResp(this, message, timeoutMillis);
    }

    /**
     * 发送消息并等待对应的应答（可在非界面中调用）；收发在工作线程进行，可在主线程调用
     */
    public static AbstractMessage sendForResp(final Context context, final AbstractMessage message, final long timeoutMillis)
            throws TimeoutException {
        FutureTask<AbstractMessage> task = new FutureTask<AbstractMessage>(new Callable<AbstractMessage>() {
            @Override
            public AbstractMessage call() throws TimeoutException {
                return exchange(context, message, timeoutMillis);
            }
        });
        // Each call starts a new named thread for the exchange, so the calling thread, even the
        // main one, only blocks in get below.
        new Thread(task, "chat-socket").start();
        try {
            // The same timeout bounds this wait, so a slow worker produces TimeoutException here
            // even if its own deadline has not yet passed.
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A TimeoutException thrown in the worker arrives wrapped and is unwrapped here. Any
            // other failure becomes an unchecked RuntimeException.
            if (e.getCause() instanceof TimeoutException) {
                throw (TimeoutException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            // Interruption while waiting is reported as a timeout as well.
            throw new TimeoutException("interrupted");
        }
    }

    private static AbstractMessage exchange(Context context, AbstractMessage message, long timeoutMillis)
            throws TimeoutException {
        // A saved chat.server preference wins. The string resource is used only when the
        // preference was never saved.
        String server = PreferenceModel.instance(context).getString(CHAT_SERVER, context.getString(R.string.chat_server));
        int colon = server.lastIndexOf(':');
        // The deadline starts before connecting, so time spent connecting is taken from the budget
        // left for reading.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))),
                    (int) timeoutMillis);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            writer.write(message.encode() + "\n");
            writer.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException("no response in " + timeoutMillis + " ms");
                }
                // The read timeout is reset to the remaining budget before every line, e.g. with
                // 5000 ms allowed and 1200 ms used, the next read may wait 3800 ms.
                socket.setSoTimeout((int) left);
                String line = reader.readLine();
                if (line == null) {
                    throw new TimeoutException("connection closed without response");
                }
                AbstractMessage resp = AbstractMessage.decode(line);
                // Lines that fail to decode, or that answer another message id, are skipped and
                // reading continues.
                if (resp != null && message.getMessageId().equals(resp.getMessageId())) {
                    return resp;
                }
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught before the broader IOException. Both of them, like
            // end of stream, reach the caller as TimeoutException.
            throw new TimeoutException("no response in " + timeoutMillis + " ms");
        } catch (IOException e) {
            throw new TimeoutException("chat server unreachable: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // 关闭失败无需处理
            }
        }
    }

    /**
     * 被邀请入群的用户名（不含自己；加人时不含原有成员），以顿号分隔
     */
    protected String getGroupChatAllMemberName(ArrayList<EtohUser> users, ArrayList<String> initUserIds, boolean isNewCreate) {
        StringBuilder names = new StringBuilder();
        for (EtohUser user : users) {
            // Example: users A, B and C, with self A and initUserIds [B], give C when adding to an
            // existing group and B、C for a new group.
            if (user.getUserId().equals(getLoginedUser().getUserId())
                    || (!isNewCreate && initUserIds != null && initUserIds.contains(user.getUserId()))) {
                continue;
            }
            names.append(names.length() == 0 ? "" : "、").append(user.getName());
        }
        return names.toString();
    }
}
