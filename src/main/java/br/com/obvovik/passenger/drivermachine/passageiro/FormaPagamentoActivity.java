/*
 * Lets the passenger choose a payment type from the client setup's list and saves the choice, plus
 * voucher details (brand, number, series) or an in-app card, into the loaded
 * FormaPagamentoSetupObj. onCreate loads both setups and the saved card, then inicializarView
 * binds the views and starts a client refresh whose callback redraws the rows when the list of
 * types changed. onResume and row taps go through preencherPagamentos, which rebuilds the rows and
 * shows the voucher or card section for pagamentoEscolhido. The save button runs validar first and
 * only then writes the fields and closes the screen.
 */
package br.com.obvovik.passenger.drivermachine.passageiro;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.BandeiraUtil;
import br.com.obvovik.passenger.drivermachine.util.CheckApp;
import br.com.obvovik.passenger.drivermachine.util.RefreshClientUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FormaPagamentoActivity extends BaseFragmentActivity {

    /**
     * Brand names shown as the dialog's items; listaBandeiras is a list view over the same array,
     * used for indexOf and get by position.
     */
    static String[] bandeiras;

    /**
     * Request code for the card-selection screen, checked in onActivityResult.
     */
    private static final int TROCAR_CARTAO_APP = 15;

    /**
     * Card shown for the in-app card type; read from pagamentoObj at creation and again after a
     * successful card selection, and written back only when that type is saved.
     */
    private ClienteCartoesObj.CartaoObj cartaoEscolhido;

    /**
     * Each row's tag is the TipoPagamentoObj set by alimentarView, so the cast gets the tapped
     * type.
     */
    private View.OnClickListener clickListenerPagamento = new View.OnClickListener() {
        public void onClick(View v) {
            TipoPagamentoObj tipo = (TipoPagamentoObj) v.getTag();
            preencherPagamentos(tipo);
        }
    };

    private View layBandeira, layCartoesApp, layNumero, laySerie;

    private View layFormaPagamento;

    private ClienteSetupObj clienteObj;

    private TextView txtBandeira;

    private TextView txtCartaoAppValue;

    private EditText numero;

    private Handler handler;

    private LayoutInflater mInflater;
    private TipoPagamentoObj[] pagamentos;
    /**
     * Set at the end of inicializarView; the refresh callback redraws only when it is true, so
     * rows are not rebuilt before layFormaPagamento and the other views are looked up.
     */
    private boolean loaded = false;
    private EditText serie;
    private FormaPagamentoSetupObj pagamentoObj;
    /**
     * Stays null until the first preencherPagamentos(null) loads the saved type; after that it
     * follows row taps.
     */
    private TipoPagamentoObj pagamentoEscolhido = null;
    private static List<String> listaBandeiras = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.handler = new Handler();
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.pagamento_dialog);
        clienteObj = ClienteSetupObj.carregar(this);
        pagamentoObj = FormaPagamentoSetupObj.carregar(this);

        cartaoEscolhido = pagamentoObj.getCartao();

        this.inicializarView();
    }

    private void inicializarView() {
        // The callback's response is a boolean telling whether the client data was updated; only
        // then are the types compared.
        RefreshClientUtil.refreshClientData(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                boolean atualizou = (boolean) resposta;
                if (atualizou) {
                    // Verifica se os tipos de pagamento sofreram alteracao
                    TipoPagamentoObj[] novos = clienteObj.getTiposPagamento();
                    // The comparison is by position, so the same types in a new order also count
                    // as a change.
                    boolean tiposAlterados = false;
                    // Example: old [A, B] and new [A, B, C] differ in length, so they count as
                    // changed; a null old array also counts as changed.
                    if (pagamentos != null) {
                        if (novos.length == pagamentos.length) {
                            // Compara cada tipo de pagamento
                            for (int i = 0; i < novos.length; i++) {
                                if (!novos[i].equals(pagamentos[i])) {
                                    tiposAlterados = true;
                                    break;
                                }
                            }
                        } else {
                            tiposAlterados = true;
                        }
                    } else {
                        tiposAlterados = true;
                    }
                    // Atualiza tela se forem tipos de pagamento diferentes
                    if (tiposAlterados && loaded) {
                        pagamentos = novos;
                        // preencherPagamentos reads the types again from clienteObj and redraws,
                        // because tipo is null and so atualizaTela stays true.
                        preencherPagamentos();
                    }
                }
            }
        });

        // Carregar lista de bandeiras
        bandeiras = BandeiraUtil.getStringArrayBandeiras();
        listaBandeiras = Arrays.asList(bandeiras);

        TextView txtHeaderPagamento = (TextView) findViewById(R.id.txtHeader);
        txtHeaderPagamento.setText(getApplicationContext().getResources().getString(R.string.pagamento));
        Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
        btnVoltar.setText(R.string.voltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        layNumero = this.findViewById(R.id.layNumero);
        laySerie = this.findViewById(R.id.laySerie);
        txtBandeira = (TextView) findViewById(R.id.txtBandeira);
        // Inicializar o campo Bandeira Voucher
        if (listaBandeiras != null &&
                listaBandeiras.size() != 0 &&
                listaBandeiras.get(0) != null) {
            txtBandeira.setText(BandeiraUtil.getBandeiraName(0));
            txtBandeira.setTag(BandeiraUtil.getBandeiraId(0));
        } else {
            txtBandeira.setText("");
            txtBandeira.setTag(null);
        }

        layFormaPagamento = findViewById(R.id.layTiposPagamento);

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.layMainPagamento);
        // Animates the layout's size changes when the voucher or card sections are shown or
        // hidden.
        mainLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        serie = (EditText) this.findViewById(R.id.edtSerie);
        numero = (EditText) this.findViewById(R.id.edtNumero);
        layBandeira = this.findViewById(R.id.layBandeira);
        layBandeira.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mostrarListaBandeiras();
            }
        });

        txtCartaoAppValue = (TextView) findViewById(R.id.txtCartaoAppValue);
        layCartoesApp = this.findViewById(R.id.layCartoesApp);
        layCartoesApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(FormaPagamentoActivity.this, MeusCartoesActivity.class);
                it.putExtra(MeusCartoesActivity.EXTRA_SELECIONAR_CARTAO, true);
                // Opens the card list in selection mode; the chosen card is read back from
                // pagamentoObj in onActivityResult, not from the returned Intent.
                startActivityForResult(it, TROCAR_CARTAO_APP);
            }
        });

        Button salvar = (Button) findViewById(R.id.btnSalvarPagamento);
        salvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // validar shows its own warning and returns false on bad input, so the screen
                // stays open.
                if (validar()) {
                    salvarPagamento();
                    finish();
                    overridePendingTransition(R.anim.anim_fade_out, R.anim.anim_no_slide);
                }
            }
        });

        loaded = true;
    }

    public void onResume() {
        super.onResume();
        CheckApp.setRunning(true);
        // onActivityResult runs before onResume, so a card picked on the other screen is shown
        // when the rows are rebuilt here.
        preencherPagamentos();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TROCAR_CARTAO_APP && resultCode == RESULT_OK) {
            // Any other result leaves cartaoEscolhido as it was.
            cartaoEscolhido = pagamentoObj.getCartao();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok;
        // Only the first press of back is tracked, so onKeyUp acts on a full press and release and
        // ignores key repeats and canceled presses.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Marca o evento para ser acompanhado (tracking),
            // possibilitando o cancelamento
            event.startTracking();
            ok = true;
        } else {
            ok = super.onKeyDown(keyCode, event);
        }
        return ok;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Apenas voltar a tela principal
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            back();
        }
        return super.onKeyUp(keyCode, event);
    }

    public void back() {
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

    private void preencherPagamentos() {
        preencherPagamentos(null);
    }

    /**
     * A null or empty type list leaves the screen untouched. With tipo null, the first call loads
     * the saved type and later calls keep the current one; either way the rows are redrawn.
     * Tapping the already selected row sets atualizaTela false and skips the rebuild, while
     * tapping another row switches the selection and redraws with that row's radio checked.
     */
    private void preencherPagamentos(TipoPagamentoObj tipo) {
        // Obtem a lista de formas de pagamento
        this.pagamentos = clienteObj.getTiposPagamento();

        ViewGroup grupo = (ViewGroup) layFormaPagamento;

        if (this.pagamentos != null && this.pagamentos.length >= 1) {
            // Indica se tem de refazer a view dos pagamentos
            boolean atualizaTela = true;

            if (tipo == null) {
                if (pagamentoEscolhido == null) {
                    // pegar a variavel salva no pagamento
                    pagamentoEscolhido = pagamentoObj.getTipoPagamento();
                    atualizaTela = true;
                }
            } else {
                if (tipo.equals(pagamentoEscolhido)) {
                    // Nao houve alteracao de tipo de pagamento,
                    // nao e necessario atualizar tela
                    atualizaTela = false;
                }
                pagamentoEscolhido = tipo;
            }

            if (atualizaTela) {
                grupo.removeAllViews();

                // Alimentar VIEWS com os pagamentos
                int contador = 0;
                for (TipoPagamentoObj p : pagamentos) {
                    View linha = mInflater.inflate(R.layout.pagamento_row, grupo, false);
                    // alimentarView replaces this integer tag with the TipoPagamentoObj, which is
                    // what clickListenerPagamento reads.
                    linha.setTag(contador++);
                    linha.setOnClickListener(clickListenerPagamento);
                    linha = alimentarView(p, linha);
                    grupo.addView(linha);
                }

                if (pagamentoEscolhido.isTipo(TipoPagamentoObj.VOUCHER)) {
                    layBandeira.setVisibility(View.VISIBLE);
                    layNumero.setVisibility(View.VISIBLE);
                    // The series field is made visible only when the client setup allows showing
                    // it.
                    if (clienteObj.getExibeSerieVoucher()) {
                        laySerie.setVisibility(View.VISIBLE);
                    }
                    // Setar valores salvos em memoria
                    serie.setText(pagamentoObj.getSerie());
                    numero.setText(pagamentoObj.getNumero());
                    // A saved brand id restores the saved name and id; without one the first brand
                    // is used.
                    if (!Util.ehVazio(pagamentoObj.getBandeira_voucher_id())) {
                        txtBandeira.setText(pagamentoObj.getBandeira_name());
                        txtBandeira.setTag(pagamentoObj.getBandeira_voucher_id());
                    } else {
                        setBandeiraVoucher(0);
                    }
                } else {
                    layBandeira.setVisibility(View.GONE);
                    laySerie.setVisibility(View.GONE);
                    layNumero.setVisibility(View.GONE);
                }

                if (pagamentoEscolhido.isTipo(TipoPagamentoObj.CARTAO_APP)) {
                    layCartoesApp.setVisibility(View.VISIBLE);
                    if (cartaoEscolhido != null) {
                        // Shows the card as operator followed by the last digits, such as
                        // "<operadora> **** 1234"; with no card it shows the "none" text.
                        txtCartaoAppValue.setText(cartaoEscolhido.getOperadora() + " **** " + cartaoEscolhido.getUltimos_digitos());
                    } else {
                        txtCartaoAppValue.setText(R.string.nenhum);
                    }
                } else {
                    layCartoesApp.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null view is returned unchanged. The discount text is set only for a discount above zero;
     * for 10 it reads "(" plus porcentoDeDesconto filled with "10" plus ")". The radio is checked
     * only on the row equal to pagamentoEscolhido.
     */
    private View alimentarView(TipoPagamentoObj obj, View view) {
        if (view == null) {
            view = null;
        } else {
            TextView nomePagamento = (TextView) view.findViewById(R.id.txtNomePagamento);
            TextView descontoPagamento = (TextView) view.findViewById(R.id.txtDescontoPagamento);
            RadioButton radioPagamento = (RadioButton) view.findViewById(R.id.radioButtonPagamento);

            nomePagamento.setText(obj.getNome());
            radioPagamento.setText(obj.getNome());
            if (obj.getDesconto() > 0) {
                descontoPagamento.setText("(".concat(getString(R.string.porcentoDeDesconto, obj.getDesconto().toString())).concat(")"));
            }

            if (obj.equals(pagamentoEscolhido)) {
                radioPagamento.setChecked(true);
            } else {
                radioPagamento.setChecked(false);
            }

            view.setTag(obj);
        }
        return view;
    }

    /**
     * For a voucher the brand id comes from txtBandeira's tag and the texts are trimmed. Other
     * types clear all voucher fields; the card is stored only for the in-app card type, so other
     * types leave the stored card as it was.
     */
    private void salvarPagamento() {
        pagamentoObj.setTipoPagamento(pagamentoEscolhido);
        if (pagamentoEscolhido.isTipo(TipoPagamentoObj.VOUCHER)) {
            pagamentoObj.setBandeira_voucher_id(txtBandeira.getTag().toString());
            pagamentoObj.setSerie(serie.getText().toString().trim());
            pagamentoObj.setNumero(numero.getText().toString().trim());
            pagamentoObj.setBandeira_name(txtBandeira.getText().toString().trim());
        } else {
            if (pagamentoEscolhido.isTipo(TipoPagamentoObj.CARTAO_APP)) {
                pagamentoObj.setTipoPagamento(pagamentoEscolhido);
                pagamentoObj.setCartaoObj(cartaoEscolhido);
            }
            pagamentoObj.setBandeira_voucher_id("");
            pagamentoObj.setSerie("");
            pagamentoObj.setNumero("");
            pagamentoObj.setBandeira_name("");
        }
    }

    protected void mostrarListaBandeiras() {
        // Recuperar indice da bandeira selecionada e marcar na lista
        int indice = listaBandeiras.indexOf(txtBandeira.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.bandeira)
                .setCancelable(true)
                .setSingleChoiceItems(
                        bandeiras,
                        indice,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setBandeiraVoucher(which);
                                dialog.dismiss(); // Fecha menu
                                // Atribuir focus ao numero do voucher
                                if (numero.requestFocus()) {
                                    // Shows the keyboard only when the number field actually took
                                    // focus.
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * indice must be a valid position in listaBandeiras; the tag takes BandeiraUtil's id at the
     * same position.
     */
    public void setBandeiraVoucher(int indice) {
        txtBandeira.setText(listaBandeiras.get(indice).trim());
        txtBandeira.setTag(BandeiraUtil.getBandeiraId(indice));
    }

    /**
     * Checks run in order and only the first failure is shown. Voucher: brand id, then number if
     * required, then series if required and shown. In-app card: a card must be chosen. Any other
     * type passes, and no type at all asks the user to choose.
     */
    public boolean validar() {
        boolean ok = false;

        if (pagamentoEscolhido != null && pagamentoEscolhido.isTipo(TipoPagamentoObj.VOUCHER)) {
            if (Util.ehVazio(txtBandeira.getTag().toString())) {
                Util.showMessageAviso(this, R.string.bandeiraObrigatorio);
            } else if (clienteObj.getVoucherObrigatorio() && Util.ehVazio(numero.getText().toString())) {
                Util.showMessageAviso(this, R.string.numeroVoucherObrigatorio);
            } else if ((clienteObj.getSerieVoucherObrigatoria() &&
                    clienteObj.getExibeSerieVoucher()) &&
                    Util.ehVazio(serie.getText().toString())) {
                Util.showMessageAviso(this, R.string.serieVoucherObrigatorio);
            } else {
                ok = true;
            }
        } else {
            if (pagamentoEscolhido != null) {
                if (pagamentoEscolhido.isTipo(TipoPagamentoObj.CARTAO_APP)) {
                    if (cartaoEscolhido == null) {
                        Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                    } else {
                        ok = true;
                    }
                } else {
                    ok = true;
                }
            } else {
                Util.showMessageAviso(this, getResources().getString(R.string.escolha));
            }
        }

        return ok;
    }

    public ClienteCartoesObj.CartaoObj getCartaoEscolhido() {
        return cartaoEscolhido;
    }

    public void setCartaoEscolhido(ClienteCartoesObj.CartaoObj cartaoEscolhido) {
        this.cartaoEscolhido = cartaoEscolhido;
    }

}
