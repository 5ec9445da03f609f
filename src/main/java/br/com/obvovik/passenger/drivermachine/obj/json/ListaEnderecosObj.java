/*
 * Saved addresses of the logged-in client, kept in a static cache tied to that client's id. The
 * address, city and UF types serve both as reply models and, through their setters, for addresses
 * built in the app. The cache fills in two steps: getStaticResponse starts a request through
 * EnderecoUtil and returns an empty list at once, and setStaticResponse later stores the list.
 * normalizarEnderecoPlaces splits a one-line place text into street, district and city fields.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import android.content.Context;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.util.EnderecoUtil;

/**
 * The client's saved addresses. The last list is kept in memory (static response); ListarEnderecosService
 * refreshes it on each successful reply.
 */
public class ListaEnderecosObj extends DefaultObj {
    private static EnderecoJson[] staticResponse;
    /**
     * Id of the client the cached list belongs to. Each getStaticResponse call compares it, so a
     * login as another client discards the old list.
     */
    private static String clienteID;
    private EnderecoJson[] response;

    public EnderecoJson[] getResponse() {return response;}

    /**
     * Never null: until the list of the logged-in client arrives it is empty and the list is requested.
     */
    public static EnderecoJson[] getStaticResponse(Context ctx) {
        String id = ClienteSetupObj.carregar(ctx).getClienteID();
        // Example: the first call for client "12" finds the cache null, records "12", empties the
        // list and asks for it. Later calls for "12" return the cache without a new request, even
        // while it is still empty. A call for "15" starts over.
        if (staticResponse == null || !id.equals(clienteID)) {
            // The id is recorded before the request, so repeated calls made while the reply is
            // pending send no further requests.
            clienteID = id;
            staticResponse = new EnderecoJson[0];
            EnderecoUtil.setMeusEnderecos(ctx);
        }
        return staticResponse;
    }

    /**
     * Passing null makes the next getStaticResponse call request the list again.
     */
    public static void setStaticResponse(EnderecoJson[] lista) {
        staticResponse = lista;
    }

    public static class EnderecoJson implements Serializable {
        private String id;
        private String cliente_id;
        private String apelido;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        private String nomeCidade;
        private String nomeUf;
        private Double lat;
        private Double lng;
        private Cidade cidade;
        /**
         * Primitive, so it stays 0.0 until setDistancia is called.
         */
        private double distancia;

        public String getId() {return id;}
        public void setId(String id) {this.id = id;}
        public void setCliente_id(String cliente_id) {this.cliente_id = cliente_id;}
        public String getApelido() {return apelido;}
        public void setApelido(String apelido) {this.apelido = apelido;}
        public String getEndereco() {return endereco;}
        public void setEndereco(String endereco) {this.endereco = endereco;}
        public String getComplemento() {return complemento;}
        public void setComplemento(String complemento) {this.complemento = complemento;}
        public String getBairro() {return bairro;}
        public void setBairro(String bairro) {this.bairro = bairro;}
        public String getCep() {return cep;}
        public void setCep(String cep) {this.cep = cep;}
        public String getNomeCidade() {return nomeCidade;}
        public void setNomeCidade(String nomeCidade) {this.nomeCidade = nomeCidade;}
        public String getNomeUf() {return nomeUf;}
        public void setNomeUf(String nomeUf) {this.nomeUf = nomeUf;}
        public Double getLat() {return lat;}
        public void setLat(Double lat) {this.lat = lat;}
        public Double getLng() {return lng;}
        public void setLng(Double lng) {this.lng = lng;}
        public Cidade getCidade() {return cidade;}
        public void setCidade(Cidade cidade) {this.cidade = cidade;}
        public double getDistancia() {return distancia;}
        public void setDistancia(double distancia) {this.distancia = distancia;}

        /**
         * Splits a Places text such as "Rua Augusta, 1500 - Consolação, São Paulo" into the street line
         * (endereco), the district (bairro) and, when no city is set, the city.
         */
        public void normalizarEnderecoPlaces(String texto) {
            if (texto == null) return;
            // The last ", " is taken as the city separator only when what follows does not start
            // with a digit. In "Rua Augusta, 1500" the tail "1500" is a house number, so the text
            // is kept whole.
            int i = texto.lastIndexOf(", ");
            if (i > 0 && !texto.substring(i + 2).trim().matches("[0-9].*")) {
                // The city text is cut off even when a city is already set, but it is stored only
                // when none is.
                if (cidade == null) {
                    cidade = new Cidade();
                    cidade.setNome_cidade(texto.substring(i + 2).trim());
                }
                texto = texto.substring(0, i);
            }
            // Example: "Rua Augusta, 1500 - Consolação" yields bairro "Consolação" and leaves "Rua
            // Augusta, 1500" as endereco. A bairro that is already non-empty is kept, though the
            // district text is still removed.
            int j = texto.lastIndexOf(" - ");
            // Requiring an index above 0, as for the comma above, ignores a separator at the very
            // start, so such a text is not split there.
            if (j > 0) {
                if (bairro == null || bairro.length() == 0) bairro = texto.substring(j + 3).trim();
                texto = texto.substring(0, j);
            }
            endereco = texto.trim();
        }
    }

    public static class Cidade implements Serializable {
        private String id;
        private String nome_cidade;
        private UF uf;

        public String getId() {return id;}
        public void setId(String id) {this.id = id;}
        public String getNome_cidade() {return nome_cidade;}
        public void setNome_cidade(String nome_cidade) {this.nome_cidade = nome_cidade;}
        public UF getUf() {return uf;}
        public void setUf(UF uf) {this.uf = uf;}
    }

    public static class UF implements Serializable {
        private String id;
        private String sigla;

        public String getId() {return id;}
        public void setId(String id) {this.id = id;}
        public String getSigla() {return sigla;}
        public void setSigla(String sigla) {this.sigla = sigla;}
    }
}
