package br.com.obvovik.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.obvovik.passenger.drivermachine.obj.GCM.MessageController;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.obvovik.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback2;
import br.com.obvovik.passenger.drivermachine.util.ManagerUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Start of the app. A client already logged in goes straight to the map, which checks the stored
 * login again; otherwise the e-mail and password go to LoginPassageiroService and, on success, the
 * reply fills the stored client setup.
 */
public class LoginActivity extends BaseFragmentActivity {

    private EditText edtEmail;
    private EditText edtSenha;
    private LoginPassageiroService serviceLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ClienteSetupObj.carregar(this).getLogado()) {
            abrirMapa(true);
            return;
        }
        setContentView(R.layout.login);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        findViewById(R.id.btnEntrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (serviceLogin != null) {
            serviceLogin.hideProgress();
        }
    }

    /** Nothing is sent while a field is empty; a refused login shows the server's message. */
    private void entrar() {
        final String email = edtEmail.getText().toString().trim();
        final String senha = edtSenha.getText().toString();
        if (Util.ehVazio(email) || Util.ehVazio(senha)) {
            Util.showMessageAviso(this, R.string.lblLoginVazio);
            return;
        }
        serviceLogin = new LoginPassageiroService(this, new ICallback2() {
            @Override
            public void callback(String msgErro, Serializable resposta, boolean connectionError) {
                LoginObj obj = (LoginObj) resposta;
                if (obj != null && obj.isSuccess()) {
                    // The reply carries no credentials, so the typed ones are stored with it; the
                    // typed login first, as Util.getLoginCPF reads it.
                    ClienteSetupObj.carregar(LoginActivity.this).setEmail(email);
                    ClienteSetupObj.carregar(LoginActivity.this).carregarFromLoginObj(LoginActivity.this, obj, email, senha);
                    abrirMapa(false);
                } else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(LoginActivity.this, msgErro);
                }
            }
        });
        LoginObj obj = new LoginObj();
        obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getRegistrationID());
        obj.setLogin(email);
        obj.setSenha(senha);
        obj.setVersao(ManagerUtil.getAppVersion(this));
        serviceLogin.enviar(obj);
    }

    /** chamarLogin: the map checks the stored login again (MessageController.CHAMAR_LOGIN). */
    private void abrirMapa(boolean chamarLogin) {
        startActivity(new Intent(this, MainPassageiroActivity.class).putExtra(MessageController.CHAMAR_LOGIN, chamarLogin));
        finish();
    }
}
