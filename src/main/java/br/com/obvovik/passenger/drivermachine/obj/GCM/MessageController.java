package br.com.obvovik.passenger.drivermachine.obj.GCM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.obvovik.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hands ride updates to the registered receivers. There is no push here: while polling, the
 * active ride is asked for every INTERVALO_POLLING ms and each answer goes to every receiver.
 */
public class MessageController {

    /**
     * Boolean Intent extra: true makes the main screen log in again silently.
     */
    public static final String CHAMAR_LOGIN = "CHAMAR_LOGIN";

    private static final long INTERVALO_POLLING = 5 * 1000;

    private ArrayList<IMessageReceiver> receivers = new ArrayList<IMessageReceiver>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context ctx;
    private boolean polling = false;

    private Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, INTERVALO_POLLING);
            ObterCorridaAtivaClienteService s = new ObterCorridaAtivaClienteService(ctx, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    // Connection failures are skipped: the next poll tries again.
                    if (polling && resposta instanceof DetalhesCorridaClienteObj) {
                        // As a push handler would, the stored ride takes the reply before the receivers read it.
                        SolicitacaoSetupObj.carregar(ctx).updateFromDetalhesCorrida(ctx, resposta);
                        for (IMessageReceiver r : new ArrayList<IMessageReceiver>(receivers)) {
                            r.notificationCallback(resposta);
                        }
                    }
                }
            });
            DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
            obj.setCliente_id(ClienteSetupObj.carregar(ctx).getClienteID());
            obj.setUser_id(ConfiguracaoObj.carregar(ctx).getRegistroServidor().getRegistrationID());
            s.enviar(obj);
        }
    };

    private static MessageController instance;

    private MessageController() {
    }

    public static MessageController getInstance(Context ctx) {
        if (instance == null) {
            instance = new MessageController();
        }
        return instance;
    }

    public void addClientReceiver(IMessageReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void removeClientReceiver(IMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * (Re)starts polling with this context: the next ask is INTERVALO_POLLING ms from now.
     */
    public void startDetalhePolling(Context ctx) {
        this.ctx = ctx;
        polling = true;
        handler.removeCallbacks(pollingRunnable);
        handler.postDelayed(pollingRunnable, INTERVALO_POLLING);
    }

    public void stopDetalhePolling(Context ctx) {
        polling = false;
        handler.removeCallbacks(pollingRunnable);
    }

}
