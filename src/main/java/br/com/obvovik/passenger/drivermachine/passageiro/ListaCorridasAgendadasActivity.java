/*
 * Shows the client's scheduled rides and lets the user cancel one. Every onResume sends a request
 * through CorridasAgendadasService; its callback, posted to the main thread, refills lista and
 * preencherTela builds one row per ride. A row's cancel link asks for confirmation and then calls
 * ExcluirAgendamentoService, whose success hides that row and removes the ride from lista. Once,
 * on the first layout pass, the header is moved right of the back button if they overlap.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.ExcluirAgendamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaCorridasAgendadasObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.servico.CorridasAgendadasService;
import br.com.obvovik.passenger.drivermachine.servico.ExcluirAgendamentoService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class ListaCorridasAgendadasActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Created on the first fetch and reused for later fetches.
     */
    private CorridasAgendadasService service;

    private ArrayList<ListaCorridasAgendadasObj.CorridaAgendadaJson> lista;

    private ExcluirAgendamentoService serviceExclusao;

    private TextView txtHeader;

    private TextView txtMensagem;

    private RelativeLayout relativeLayout;
    /**
     * Set after the first onGlobalLayout pass, so the header check runs only once.
     */
    private boolean hitted = false;

    private Button btnBackHeader;

    private Handler handler;

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_corridas_agendadas);

        this.handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        inicializarView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (service != null) {
            service.hideProgress();
        }
        if (serviceExclusao != null) {
            serviceExclusao.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the list reflects changes made elsewhere.
        buscarCorridasAgendadas();
    }

    private void inicializarView() {
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.corridasAgendadas);

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
            }
        });

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void buscarCorridasAgendadas() {
        // Each fetch starts a new empty list; the callback uses the lista field, so it fills the
        // current list.
        lista = new ArrayList<ListaCorridasAgendadasObj.CorridaAgendadaJson>();
        if (service == null) {
            service = new CorridasAgendadasService(this, new ICallback() {

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // The Handler was created in onCreate on the main thread, so the rows are
                    // built on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean erro = true;

                            if (resposta != null) {
                                ListaCorridasAgendadasObj obj = (ListaCorridasAgendadasObj) resposta;
                                lista.clear();

                                if (obj.isSuccess()) {
                                    for (ListaCorridasAgendadasObj.CorridaAgendadaJson corrida : obj.getResponse().getProgramadas()) {
                                        lista.add(corrida);
                                    }
                                    preencherTela();
                                    erro = false;
                                }
                            }
                            // A null response or an unsuccessful one leaves the rows already
                            // shown, and a message is shown only if msgErro has text.
                            if (erro) {
                                if (!Util.ehVazio(msgErro)) {
                                    Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
                                }
                            }
                        }
                    });
                }
            });
        }

        ConfiguracaoObj configObj = ConfiguracaoObj.carregar(this);
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
        ListaCorridasAgendadasObj obj = new ListaCorridasAgendadasObj();
        // The request identifies the user by client id and the server registration id.
        obj.setCliente_id(clienteObj.getClienteID());
        obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());

        service.enviar(obj);
    }

    private void preencherTela() {
        // txtMensagem is looked up here; the cancel callback uses it, which works because rows
        // with a cancel link exist only after this method ran.
        txtMensagem = (TextView) this.findViewById(R.id.txtMensagem);
        ViewGroup grupo = (ViewGroup) this.findViewById(R.id.layAgendamentos);
        grupo.removeAllViews();

        if (!verificarExistenciaItens()) {
            txtMensagem.setVisibility(View.VISIBLE);
        } else {
            txtMensagem.setVisibility(View.GONE);
            for (final ListaCorridasAgendadasObj.CorridaAgendadaJson corrida : lista) {
                // Rides without a date get no row but stay in lista, so they still count in
                // verificarExistenciaItens.
                if (!Util.ehVazio(corrida.getData())) {
                    final View linha = mInflater.inflate(R.layout.corrida_agendada_row, grupo, false);
                    grupo.addView(alimentarView(corrida, linha));
                }
            }
        }
    }

    private View alimentarView(final ListaCorridasAgendadasObj.CorridaAgendadaJson corrida, final View linha) {
        // Date and time are joined with a space before Util.getDataFormatada formats them; the
        // confirmation text below uses the same value.
        String dataHoraAgendamento = Util.getDataFormatada(corrida.getData() + ' ' + corrida.getHora());
        TextView txtDataHora = (TextView) linha.findViewById(R.id.txtData);
        txtDataHora.setText(dataHoraAgendamento);

        TextView txtEndereco = (TextView) linha.findViewById(R.id.txtEndr);
        txtEndereco.setText(corrida.getEndereco_partida());

        TextView txtObs = (TextView) linha.findViewById(R.id.txtObs);
        // Both the observation and its label are hidden when there is no observation.
        if (Util.ehVazio(corrida.getObservacao())) {
            txtObs.setVisibility(View.GONE);
            TextView txtLabelObs = (TextView) linha.findViewById(R.id.txtLabelObs);
            txtLabelObs.setVisibility(View.GONE);
        } else {
            txtObs.setText(corrida.getObservacao());
        }

        TextView txtCancelar = (TextView) linha.findViewById(R.id.txtCancelar);
        txtCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String mensagem = getString(R.string.confirmarCancelamentoAgendamento);
                mensagem += "\n\n" + corrida.getEndereco_partida()
                        + "\n" + Util.getDataFormatada(corrida.getData() + ' ' + corrida.getHora());
                // Deletion runs from the callback passed with this confirmation message.
                Util.showMessageAviso(ListaCorridasAgendadasActivity.this, mensagem, true,
                        new ICallback() {
                            @Override
                            public void callback(String msgErro, Serializable resposta) {
                                eliminarAgendamento(corrida, linha);
                            }
                        },
                        null);
            }
        });

        return linha;
    }

    private void eliminarAgendamento(final ListaCorridasAgendadasObj.CorridaAgendadaJson corrida, final View linha) {
        // A new service is created for each deletion. On success the row is hidden instead of
        // rebuilding the list, and the empty message appears when the last ride is removed; on
        // failure only a non-empty msgErro is shown.
        serviceExclusao = new ExcluirAgendamentoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null) {
                    ExcluirAgendamentoObj retorno = (ExcluirAgendamentoObj) resposta;
                    if (!retorno.isSuccess()) {
                        if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
                        }
                    } else {
                        linha.setVisibility(View.GONE);
                        lista.remove(corrida);
                        if (!verificarExistenciaItens()) {
                            txtMensagem.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (!Util.ehVazio(msgErro)) {
                        Util.showMessageAviso(ListaCorridasAgendadasActivity.this, msgErro);
                    }
                }
            }
        });

        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(linha.getContext());
        ConfiguracaoObj configObj = ConfiguracaoObj.carregar(linha.getContext());
        ExcluirAgendamentoObj obj = new ExcluirAgendamentoObj();
        obj.setId(corrida.getId());
        obj.setCliente_id(clienteObj.getClienteID());
        obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
        serviceExclusao.enviar(obj);
    }

    private boolean verificarExistenciaItens() {
        // True when lista holds at least one ride.
        return (lista != null && lista.size() >= 1);
    }

    @Override
    public void onGlobalLayout() {
        if (hitted == false) {
            // Example: a back button at left 0 with width 120 gives leftEdge 120; a header
            // starting at 90 overlaps it, so the header is placed right of the button, centered
            // vertically, with a 10-pixel margin. The flag is set even with no overlap, so later
            // layout passes do nothing.
            int leftEdge = btnBackHeader.getLeft() + btnBackHeader.getWidth();
            if (txtHeader.getLeft() < leftEdge) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.btnBackHeader);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = 10;

                txtHeader.setLayoutParams(params);
            }
            hitted = true;       // stop checking layout
        }
    }

}
