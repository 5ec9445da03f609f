package br.com.obvovik.passenger.drivermachine.obj.shared;

import android.location.Location;

import java.io.Serializable;

import br.com.obvovik.passenger.drivermachine.obj.rota.json.LatLongObj;

/**
 * The client's past rides, in memory, from the login reply. Their pickup points let a rough GPS fix
 * snap to a place the client has used before.
 */
public class ClienteHistoricoObj {
    private static ClienteHistoricoObj instance;
    private HistoricoJson[] historico_passageiro;

    private ClienteHistoricoObj() {}

    public static ClienteHistoricoObj getInstance() {
        if (instance == null) {
            instance = new ClienteHistoricoObj();
        }
        return instance;
    }

    public HistoricoJson[] getHistorico_passageiro() {return historico_passageiro;}
    public void setHistorico_passageiro(HistoricoJson[] historico_passageiro) {this.historico_passageiro = historico_passageiro;}

    /**
     * The pickup point of a past ride nearest to posicao, if it lies within maxDist metres; else null.
     */
    public LatLongObj getBestLimitedPositionFrom(LatLongObj posicao, float maxDist) {
        LatLongObj melhor = null;
        float menor = maxDist;
        float[] distancia = new float[1];
        if (historico_passageiro != null) {
            for (HistoricoJson h : historico_passageiro) {
                if (h.lat_partida == null || h.lng_partida == null) continue;
                Location.distanceBetween(posicao.getLat(), posicao.getLng(), h.lat_partida, h.lng_partida, distancia);
                if (distancia[0] <= menor) {
                    menor = distancia[0];
                    melhor = new LatLongObj(h.lat_partida, h.lng_partida);
                }
            }
        }
        return melhor;
    }

    public static class HistoricoJson implements Serializable {
        private String id;
        private String data_hora;
        private String endereco_partida;
        private String endereco_desejado;
        private Double lat_partida;
        private Double lng_partida;

        public String getId() {return id;}
        public String getData_hora() {return data_hora;}
        public String getEndereco_partida() {return endereco_partida;}
        public String getEndereco_desejado() {return endereco_desejado;}
        public Double getLat_partida() {return lat_partida;}
        public Double getLng_partida() {return lng_partida;}
    }
}
