package br.com.obvovik.passenger.drivermachine.mapa;

import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;

/**
 * Result of an address lookup; null when nothing was found.
 */
public interface ICallbackAddress {
    void callback(EnderecoObj endereco);
}
