package br.com.obvovik.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.BaseFragmentActivity;
import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;
import br.com.obvovik.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Address search for the origin or destination passed in EXTRA_INTENT: a typed address is
 * geocoded, a nearby place read by its place id, or a saved address chosen. The choice is written
 * into the shared EnderecoObj, marked new, and the screen closes; callers re-read it on resume.
 */
public class BuscarEnderecoActivity extends BaseFragmentActivity {

    private static final int REQUEST_MEUS_ENDERECOS = 2;

    private EnderecoObj endereco;
    private ArrayList<DadosEnderecoObj> lugares = new ArrayList<DadosEnderecoObj>();
    private EditText edtBuscarEndereco;
    private ListView listaEnderecos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscarendereco);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.buscarEndereco);
        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra may arrive as a copy, so its flag tells which shared address to fill.
        EnderecoObj passado = (EnderecoObj) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
        endereco = passado.isEnderecoOrigem() ? EnderecoObj.getInstanceOrigem() : EnderecoObj.getInstanceDestino();

        edtBuscarEndereco = (EditText) findViewById(R.id.edtBuscarEndereco);
        findViewById(R.id.btnBuscarEndereco).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscar(edtBuscarEndereco.getText().toString(), null);
            }
        });
        findViewById(R.id.btnMeusEnderecos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BuscarEnderecoActivity.this, MeusEnderecosActivity.class), REQUEST_MEUS_ENDERECOS);
            }
        });

        listaEnderecos = (ListView) findViewById(R.id.listaEnderecos);
        listaEnderecos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A nearby place is read from its details by its place id (the id PlacesAround sets).
                LocationGooglePlayRetriever.getInstance(BuscarEnderecoActivity.this).getEnderecoByPlaceId(BuscarEnderecoActivity.this,
                        lugares.get(position).getEnderecoCompleto().getId(), new ICallbackAddress() {
                    @Override
                    public void callback(final EnderecoObj endr) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                escolher(endr, null);
                            }
                        });
                    }
                });
            }
        });

        // Places near the current origin.
        LocationGooglePlayRetriever.getInstance(this).buscarPontosInteresse(EnderecoObj.getInstanceOrigem(), new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                lugares = (ArrayList<DadosEnderecoObj>) resposta;
                ArrayList<String> linhas = new ArrayList<String>();
                for (DadosEnderecoObj d : lugares) {
                    linhas.add(d.getPrimeiraLinha() + "\n" + d.getSegundaLinha());
                }
                listaEnderecos.setAdapter(new ArrayAdapter<String>(BuscarEnderecoActivity.this, android.R.layout.simple_list_item_1, linhas));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEUS_ENDERECOS && resultCode == Activity.RESULT_OK) {
            ListaEnderecosObj.EnderecoJson json = (ListaEnderecosObj.EnderecoJson) data.getSerializableExtra(Intent.EXTRA_INTENT);
            buscar(json.getEndereco(), json);
        }
    }

    /**
     * Geocodes the text; a saved address keeps its own coordinates.
     */
    private void buscar(String texto, final ListaEnderecosObj.EnderecoJson json) {
        // A text search fills the shared search address without clearing it first.
        EnderecoObj.getInstanceSearch().apagar();
        LocationGooglePlayRetriever.getInstance(this).getEndereco(this, texto, false, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj endr) {
                escolher(endr, json);
            }
        });
    }

    /** Fills the address with the one found (a saved address keeps its nickname and complement) and closes. */
    private void escolher(EnderecoObj endr, ListaEnderecosObj.EnderecoJson json) {
        if (endr == null) {
            Util.showMessageAviso(this, R.string.enderecoNaoEncontrado);
            return;
        }
        endereco.copyDataFrom(endr);
        if (json != null) {
            endereco.setApelido(json.getApelido());
            endereco.setComplemento(json.getComplemento());
            if (json.getLat() != null) {
                endereco.setLat(json.getLat());
                endereco.setLng(json.getLng());
            }
        }
        endereco.setNovo(true);
        finish();
    }
}
