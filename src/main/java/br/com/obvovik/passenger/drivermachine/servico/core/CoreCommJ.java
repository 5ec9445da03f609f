/*
 * Subclasses supply the path, the parameters and the parser, and the base class does the rest.
 * enviar checks connectivity, may show a modal wait dialog and starts a new thread running
 * executar. executar encodes the parameters, sends them, reads the whole body whatever its status
 * and parses it. Every outcome, the offline case included, goes through responder, which posts to
 * the main looper, dismisses the dialog and picks the callback method by the callback's runtime
 * interface.
 */
package br.com.obvovik.passenger.drivermachine.servico.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.util.ManagerUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Base of every service: sends prepareToSend() to url_servidor + url (GET query or form POST) on a
 * worker thread, parses the body with prepareToReceive and calls the callback on the main thread.
 */
public abstract class CoreCommJ {

    /**
     * Milliseconds: 10 s to open the connection, then at most 20 s of silence while reading.
     */
    private static final int TIMEOUT_CONEXAO = 10 * 1000;
    private static final int TIMEOUT_LEITURA = 20 * 1000;

    protected Context ctx;
    protected BaseCallback callback;
    private String url;
    /**
     * True puts the encoded parameters in the query string; false sends them as a form-encoded
     * POST body.
     */
    private boolean get;
    private boolean showProgress = false;
    private ProgressDialog progress;
    /**
     * Tied to the main looper, so responder's callbacks and dialog handling run on the UI thread
     * even though executar runs on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CoreCommJ(Context ctx, BaseCallback callback, String url, boolean get) {
        this.ctx = ctx;
        this.callback = callback;
        this.url = url;
        this.get = get;
    }

    protected abstract Serializable prepareToReceive(String json);

    /**
     * A null map means no parameters.
     */
    protected abstract Map<String, Object> prepareToSend();

    public abstract boolean enviar(DefaultObj obj);

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.mensagemAguarde);
    }

    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later enviar starts from no dialog.
        progress = null;
    }

    protected void addParam(Map<String, Object> params, String key, Object value) {
        params.put(key, value);
    }

    /**
     * Returns false, after calling back at once with the connection error, when the device is
     * offline; otherwise the request runs in the background and true is returned.
     */
    protected boolean enviar() {
        // When offline, the callback gets the internetNOK text with erroConexao true. It still
        // goes through the handler, so it arrives after enviar has returned false.
        if (!ManagerUtil.isDeviceOnline(ctx)) {
            responder(ctx.getResources().getString(R.string.internetNOK), null, true, null);
            return false;
        }
        if (showProgress) {
            // Dismisses any dialog left by an earlier call on this instance before replacing it.
            hideProgress();
            // Indeterminate and not cancelable, so the user cannot close it; only hideProgress,
            // run from responder, removes it.
            progress = ProgressDialog.show(ctx, null, getProgressMessage(), true, false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                executar();
            }
        }).start();
        return true;
    }

    private void executar() {
        // Set only once a POST body has been fully written. The catch uses it to tell a failure
        // before sending from one after the request went out.
        boolean enviado = false;
        try {
            String dados = codificar(prepareToSend());
            String endereco = ctx.getResources().getString(R.string.url_servidor) + url;
            // Empty data adds no "?". UFService's null map encodes to "", so its address is just
            // url_servidor followed by "uf".
            if (get && dados.length() > 0) {
                endereco += "?" + dados;
            }
            HttpURLConnection con = (HttpURLConnection) new URL(endereco).openConnection();
            con.setConnectTimeout(TIMEOUT_CONEXAO);
            con.setReadTimeout(TIMEOUT_LEITURA);
            if (!get) {
                // Fixed-length streaming writes the body now, so after close() the request has
                // gone out and a later failure means an incomplete post.
                byte[] corpo = dados.getBytes("UTF-8");
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                con.setFixedLengthStreamingMode(corpo.length);
                OutputStream out = con.getOutputStream();
                out.write(corpo);
                out.close();
                enviado = true;
            }
            // For a status of 400 or more the error stream is read, so the server's error body is
            // still parsed rather than getInputStream throwing.
            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // getErrorStream may return null when there is no body. The buffer then stays empty
            // and prepareToReceive gets an empty string.
            while (in != null && (n = in.read(b)) > 0) {
                buffer.write(b, 0, n);
            }
            con.disconnect();
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            String json = buffer.toString("UTF-8");
            Util.log("CoreCommJ " + url + " <- " + json);
            Serializable resposta = prepareToReceive(json);
            String msgErro = null;
            // A DefaultObj answer with isSuccess false turns its message into msgErro and is still
            // passed on. An answer of any other type counts as success.
            if (resposta instanceof DefaultObj && !((DefaultObj) resposta).isSuccess()) {
                msgErro = ((DefaultObj) resposta).getMessage();
            }
            // The try also covers prepareToReceive, so a parse exception is reported through the
            // catch as a connection error.
            responder(msgErro, resposta, false, null);
        } catch (Exception e) {
            Util.log("CoreCommJ " + url + " erro: " + e);
            // An IOException after the body was written is passed as incompleto. A GET, a failure
            // before writing, or a non-IO exception gives null and the ordinary connection-error
            // callback.
            responder(ctx.getResources().getString(R.string.internetNOK), null, true,
                    enviado && e instanceof IOException ? e : null);
        }
    }

    private static String codificar(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                // Null values are dropped and pairs follow the map's iteration order. For example,
                // {login="a b", x=null} encodes to "login=a+b".
                if (p.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Hands the outcome to the callback on the main thread; incompleto is the error of a POST that
     * went out without an answer.
     */
    private void responder(final String msgErro, final Serializable resposta, final boolean erroConexao, final Throwable incompleto) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // The incomplete-post check comes first, then ICallback2 before ICallback.
                // ICallbackIncompletePost extends ICallback, so with no incompleto it gets the
                // two-argument callback. A callback of none of these types gets nothing, but the
                // dialog is still hidden.
                if (incompleto != null && callback instanceof ICallbackIncompletePost) {
                    ((ICallbackIncompletePost) callback).onIncompletePost(incompleto);
                } else if (callback instanceof ICallback2) {
                    ((ICallback2) callback).callback(msgErro, resposta, erroConexao);
                } else if (callback instanceof ICallback) {
                    ((ICallback) callback).callback(msgErro, resposta);
                }
            }
        });
    }

}
