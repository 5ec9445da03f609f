/*
 * Card registration request and reply. apiCartaoHash is set before sending, and response has no
 * setter, so the registered card comes only from the parsed reply.
 */
package br.com.obvovik.passenger.drivermachine.obj.json;

import br.com.obvovik.passenger.drivermachine.obj.DefaultObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteCartoesObj;

public class CadastroCartaoObj extends DefaultObj {
    private String apiCartaoHash;
    private ClienteCartoesObj.CartaoObj response;

    public String getApiCartaoHash() {return apiCartaoHash;}
    public void setApiCartaoHash(String apiCartaoHash) {this.apiCartaoHash = apiCartaoHash;}
    public ClienteCartoesObj.CartaoObj getResponse() {return response;}
}
