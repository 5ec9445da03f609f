package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;

/**
 * Request of AutorizacaoPendenteService (user_id, cliente_id); its reply is a DetalhesCorridaClienteObj.
 */
public class AutorizacaoPendenteObj extends DefaultObj {
}
