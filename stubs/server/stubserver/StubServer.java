/*
 * STAND-IN, not the real back end: a small in-memory server standing in for the app's own back end and
 * for the Google web APIs that the app calls over HTTP (geocode, place nearby search and details,
 * directions). It listens on 127.0.0.1:8089 and is seeded from stubs/server/dados.json (system property
 * stubserver.dados overrides the path). Driver side: POST stub/avancar {id, acao=aceitar|chegar|iniciar|finalizar}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class StubServer {

    public static final int PORTA = 8089;
    // Codes of StatusSolicitacaoEnum, StatusTaxiEnum, RegistroCorridaEnum and TipoPagamentoObj.
    private static final String AGUARDANDO = "AGA", ACEITO = "ACE", ANDAMENTO = "EAN", FINALIZADO = "FIN", CANCELADO = "CAN",
            NAO_ATENDIDO = "NAT", AGENDADO = "PEN", LIVRE = "L", OCUPADO = "O", CHEGADA = "CAL", PASSAGEIRO_ENTROU = "PME",
            TAXI_MARCA_ENTROU = "TME", CARTAO_APP = "A", E_TICKET = "T", VOUCHER = "V";
    private static final List<String> ENCERRADOS = List.of(FINALIZADO, CANCELADO, NAO_ATENDIDO);
    private static final double VELOCIDADE = 30 / 3.6;
    private static final Gson GSON = new Gson();
    private static final JsonObject DESCONHECIDO = new JsonObject();
    // Requests lock this, not the class: stop() holds the class lock while it waits for the request in hand.
    private static final Object TRAVA = new Object();

    private static HttpServer server;
    private static JsonObject dados;
    private static List<JsonObject> taxis, corridas, cartoes, enderecos;
    private static PrivateKey chave;
    private static int ultimoId;

    /** A refused request: answered with success false and this message. */
    private static class Recusa extends RuntimeException {
        Recusa(String msg) { super(msg); }
    }

    public static HttpServer start() throws Exception { return start(PORTA); }

    /** Loads a fresh state from the data file and serves it; a running instance is stopped first. */
    public static synchronized HttpServer start(int porta) throws Exception {
        stop();
        carregar(System.getProperty("stubserver.dados", "stubs/server/dados.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", StubServer::tratar);
        server.start();
        return server;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORTA);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Seeds the state; saved addresses and past rides get their points and districts from the gazetteer. */
    private static void carregar(String arquivo) throws Exception {
        dados = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8)).getAsJsonObject();
        taxis = lista("taxis");
        corridas = lista("corridas");
        cartoes = lista("cartoes");
        enderecos = lista("enderecos");
        chave = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(str(dados, "chave_privada"))));
        ultimoId = 10000;
        JsonObject cid = dados.getAsJsonObject("cidade");
        for (JsonObject e : enderecos) {
            JsonObject g = geocodificar(str(e, "endereco")), p = ponto(g);
            e.add("lat", p.get("lat"));
            e.add("lng", p.get("lng"));
            e.addProperty("bairro", componente(g, "sublocality"));
            e.addProperty("cep", componente(g, "postal_code"));
            e.addProperty("nomeCidade", str(cid, "nome"));
            e.addProperty("nomeUf", str(cid, "uf"));
            e.add("cidade", obj("id", str(cid, "id"), "nome_cidade", str(cid, "nome"), "uf_id", str(cid, "uf_id"),
                    "uf", obj("id", str(cid, "uf_id"), "sigla", str(cid, "uf"))));
        }
        for (JsonObject c : corridas) {
            for (String p : new String[]{"partida", "desejado"}) {
                JsonObject g = geocodificar(str(c, "endereco_" + p));
                c.add("lat_" + p, ponto(g).get("lat"));
                c.add("lng_" + p, ponto(g).get("lng"));
                c.addProperty("bairro_" + p, componente(g, "sublocality"));
            }
            JsonObject t = taxi(str(c, "taxi_id"));
            c.add("eventoSolicitacaos", evento(str(c, "data_hora"), List.of(t)));
            atribuir(c, t);
            c.addProperty("valor", valor(c));
            status(c, str(c, "status"));
        }
    }

    private static List<JsonObject> lista(String nome) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : dados.getAsJsonArray(nome)) l.add(e.getAsJsonObject());
        return l;
    }

    // ---- HTTP ----

    private static void tratar(HttpExchange ex) {
        try {
            String caminho = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
            p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonElement r;
            synchronized (TRAVA) {
                r = caminho.startsWith("maps/api/") ? google(caminho.substring(9), p) : servico(caminho, p);
            }
            byte[] b = (r == null ? "{\"success\":false,\"message\":\"Caminho desconhecido\"}" : GSON.toJson(r)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parametros(String s) {
        Map<String, String> m = new HashMap<>();
        for (String par : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * Back-end paths. The reply is the request object filled in by the server: beside success,
     * message and response, the plain request fields come back under their own names.
     */
    private static JsonObject servico(String caminho, Map<String, String> p) {
        JsonObject env = new JsonObject();
        try {
            JsonElement r = responder(caminho, p);
            if (r == DESCONHECIDO) return null;
            env = obj("success", true, "message", "", "response", r);
        } catch (Recusa e) {
            env = obj("success", false, "message", e.getMessage());
        } catch (Exception e) {
            env = obj("success", false, "message", "Requisição inválida: " + e);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!env.has(e.getKey()) && !e.getKey().equals("solicitacao") && !e.getKey().equals("api_cartao_hash")) env.addProperty(e.getKey(), e.getValue());
        }
        return env;
    }

    private static JsonElement responder(String caminho, Map<String, String> p) throws Exception {
        switch (caminho) {
            case "cliente/login": return login(p.get("login"), p.get("senha"));
            case "taxi/proximos": return proximos(dbl(p.get("latitude")), dbl(p.get("longitude")));
            case "solicitacao/ativa": return ativa(cliente(p.get("cliente_id")));
            case "solicitacao20/nova": return nova(json(p.get("solicitacao")));
            case "solicitacao/agendadas": return obj("programadas", daCliente(corridas, p.get("cliente_id"), AGENDADO));
            case "solicitacao/excluirAgendamento": return excluirAgendamento(corridaDoCliente(p));
            case "solicitacao/detalhesTaxista": return detalhesTaxista(corridaDoCliente(p));
            case "solicitacao/registrarEvento": return registrarEvento(corridaDoCliente(p), p.get("registro"));
            case "solicitacao/cancelamento": return cancelar(corrida(p.get("id")), p);
            case "solicitacao/avaliacaoTaxista": return avaliar(json(p.get("solicitacao")));
            case "solicitacao/pendenteAutorizacao": return pendente(cliente(p.get("cliente_id")));
            case "solicitacao/aceitarFinalizacao": return aceitarFinalizacao(json(p.get("solicitacao")));
            case "taxista/pesquisa": return pesquisarTaxista(p.get("id"));
            case "motivoCancelamento/cliente": return dados.get("motivos_cliente");
            case "idioma": return dados.get("idiomas");
            case "bandeira/bandeirasVoucher": return dados.get("bandeiras_voucher");
            case "endereco/listar": return daCliente(enderecos, cliente(p.get("cliente_id")).get("id").getAsString(), null);
            case "uf": return dados.get("ufs");
            case "cidade": return cidades(p.get("uf_id"));
            case "cartao/cadastrar": return cadastrarCartao(cliente(p.get("cliente_id")), p.get("api_cartao_hash"));
            case "cartao/definirPrincipal": return definirPrincipal(cartao(p.get("cartao_cliente_id")));
            case "cartao/desativar": return desativarCartao(cartao(p.get("cartao_cliente_id")));
            case "stub/avancar": return avancar(corrida(p.get("id")), p.get("acao"));
            default: return DESCONHECIDO;
        }
    }

    // ---- client and lists ----

    private static JsonObject login(String login, String senha) {
        for (JsonElement e : dados.getAsJsonArray("clientes")) {
            JsonObject c = e.getAsJsonObject();
            if (!(str(c, "email").equalsIgnoreCase(login == null ? "" : login.trim()) || Objects.equals(str(c, "cpf"), login)) || !str(c, "senha").equals(senha)) continue;
            JsonObject r = c.deepCopy(), pag = c.getAsJsonObject("pagamentos");
            r.remove("senha");
            JsonArray tipos = new JsonArray();
            for (Map.Entry<String, JsonElement> t : pag.entrySet()) {
                tipos.add(obj("tipo", t.getKey(), "nome", str(dados.getAsJsonObject("tipos_pagamento"), t.getKey()), "desconto", t.getValue()));
            }
            r.add("tipo_pagamento", tipos);
            r.add("filtros_solicitacao", bool(c, "usa_filtros") ? dados.get("filtros") : new JsonArray());
            r.add("cartoes", daCliente(cartoes, str(c, "id"), null));
            r.add("historico_passageiro", daCliente(corridas, str(c, "id"), FINALIZADO));
            r.add("bandeirasVoucher", pag.has(VOUCHER) ? dados.get("bandeiras_voucher") : new JsonArray());
            return r;
        }
        throw new Recusa("E-mail ou senha inválidos.");
    }

    private static JsonObject cliente(String id) {
        for (JsonElement e : dados.getAsJsonArray("clientes")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new Recusa("Cliente não encontrado.");
    }

    /** The entries of a client, optionally only those with one status. */
    private static JsonArray daCliente(List<JsonObject> l, String clienteId, String status) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) if (str(o, "cliente_id").equals(clienteId) && (status == null || status.equals(str(o, "status")))) a.add(o);
        return a;
    }

    private static JsonElement cidades(String ufId) {
        recusarSe(!dados.getAsJsonObject("cidades").has(ufId), "Estado não encontrado.");
        return dados.getAsJsonObject("cidades").get(ufId);
    }

    // ---- taxis and rides ----

    private static JsonObject taxi(String id) {
        for (JsonObject t : taxis) if (str(t, "id").equals(id)) return t;
        return null;
    }

    private static JsonArray proximos(double lat, double lng) {
        JsonArray a = new JsonArray();
        for (JsonObject t : porDistancia(taxis, lat, lng)) if (distancia(lat, lng, t) <= num(dados, "raio_taxis_m")) a.add(t);
        return a;
    }

    private static List<JsonObject> porDistancia(List<JsonObject> l, double lat, double lng) {
        List<JsonObject> r = new ArrayList<>(l);
        r.sort(Comparator.comparingDouble(t -> distancia(lat, lng, t)));
        return r;
    }

    private static JsonObject corrida(String id) {
        for (JsonObject c : corridas) if (str(c, "id").equals(id)) return c;
        throw new Recusa("Corrida não encontrada.");
    }

    private static JsonObject corridaDoCliente(Map<String, String> p) {
        JsonObject c = corrida(p.get("id"));
        recusarSe(!str(c, "cliente_id").equals(p.get("cliente_id")), "Corrida não encontrada.");
        return c;
    }

    private static void status(JsonObject c, String codigo) {
        JsonArray t = dados.getAsJsonObject("status").getAsJsonArray(codigo);
        c.add("statusSolicitacao", obj("status", codigo, "mensagem_cliente", t.get(0), "mensagem_cliente_es", t.get(1), "mensagem_cliente_en", t.get(2)));
        c.addProperty("status", codigo);
    }

    private static void registro(JsonObject c, String codigo) {
        JsonArray n = dados.getAsJsonObject("registros").getAsJsonArray(codigo);
        recusarSe(n == null, "Registro desconhecido.");
        c.add("registroCorrida", obj("registro", codigo, "nome", n.get(0), "nome_es", n.get(1), "nome_en", n.get(2)));
    }

    private static JsonArray evento(String quando, List<JsonObject> chamados) {
        JsonArray ts = new JsonArray(), a = new JsonArray();
        for (JsonObject t : chamados) ts.add(obj("taxista_id", t.get("id"), "lat", t.get("lat"), "lng", t.get("lng")));
        a.add(obj("data_hora", quando, "taxistaEventoSolicitacaos", ts));
        return a;
    }

    private static void atribuir(JsonObject c, JsonObject t) {
        c.add("taxi_id", t.get("id"));
        c.add("taxista_id", t.get("id"));
        c.add("taxista", obj("id", t.get("id"), "nome", t.get("nome"), "veiculo", t.get("veiculo")));
    }

    /** Refreshes what follows from the taxi's position: its point and the distance and time to the pickup. */
    private static JsonObject detalhe(JsonObject c) {
        JsonObject t = taxi(str(c, "taxi_id"));
        if (t != null) {
            double m = distancia(num(c, "lat_partida"), num(c, "lng_partida"), t);
            c.add("lat_taxi", t.get("lat"));
            c.add("lng_taxi", t.get("lng"));
            c.addProperty("estimativa_km_passageiro", String.format(Locale.US, "%.2f", m / 1000));
            c.addProperty("estimativa_segundos_passageiro", Math.round(m / VELOCIDADE));
        }
        return c;
    }

    /** The client's latest ride that is not a scheduled one (null when there is none). */
    private static JsonObject ativa(JsonObject cli) {
        for (int i = corridas.size() - 1; i >= 0; i--) {
            JsonObject c = corridas.get(i);
            if (str(c, "cliente_id").equals(str(cli, "id")) && !AGENDADO.equals(str(c, "status"))) return detalhe(c);
        }
        return null;
    }

    /** A new ride: checked against the client's permissions, then scheduled or offered to the nearest free taxis. */
    private static JsonObject nova(JsonObject s) throws Exception {
        JsonObject cli = cliente(str(s, "cliente_id"));
        String tipo = str(s, "tipo_pagamento"), escolhido = str(s, "taxista_id");
        recusarSe(tipo == null || !cli.getAsJsonObject("pagamentos").has(tipo), "Forma de pagamento não permitida.");
        recusarSe(CARTAO_APP.equals(tipo) && !str(cartao(str(s, "cc_id")), "cliente_id").equals(str(cli, "id")), "Cartão não encontrado.");
        if (VOUCHER.equals(tipo)) {
            recusarSe(!dados.getAsJsonArray("bandeiras_voucher").toString().contains("\"id\":\"" + str(s, "bandeira_voucher_pedido_id") + "\""), "Escolha a bandeira do voucher.");
            recusarSe(bool(cli, "numero_voucher_obrigatorio") && vazio(str(s, "numero_voucher_pedido")), "Informe o número do voucher.");
            recusarSe(bool(cli, "serie_voucher_obrigatoria") && vazio(str(s, "serie_voucher_pedido")), "Informe a série do voucher.");
        }
        recusarSe(bool(cli, "observacao_obrigatoria_app") && vazio(str(s, "observacao")), "Preencha o campo " + str(cli, "legenda_observacao") + ".");
        recusarSe(bool(cli, "exigir_endereco_desejado") && !s.has("lat_desejado"), "Informe o endereço de destino.");
        recusarSe(!s.has("lat_partida") || !s.has("lng_partida"), "Endereço de partida sem localização.");
        recusarSe(!vazio(escolhido) && !bool(cli, "permite_selecao_taxista_app"), "Escolha de taxista não permitida.");
        JsonObject c = s.deepCopy();
        c.addProperty("data_hora", agora());
        if (!vazio(str(s, "data"))) {
            recusarSe(!bool(cli, "permite_agendamento_app"), "Agendamento não permitido.");
            recusarSe(!new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str(s, "data") + " " + str(s, "hora")).after(new Date()), "Data de agendamento inválida.");
        } else {
            JsonObject ativa = ativa(cli);
            recusarSe(ativa != null && !ENCERRADOS.contains(str(ativa, "status")), "Você já tem uma corrida ativa.");
            List<JsonObject> chamados = new ArrayList<>();
            double lat = num(s, "lat_partida"), lng = num(s, "lng_partida");
            for (JsonObject t : porDistancia(taxis, lat, lng)) {
                boolean serve = vazio(escolhido) ? distancia(lat, lng, t) <= num(dados, "raio_taxis_m") : str(t, "id").equals(escolhido);
                if (serve && LIVRE.equals(str(t, "status_taxi")) && chamados.size() < num(dados, "taxis_por_oferta")) chamados.add(t);
            }
            recusarSe(chamados.isEmpty(), vazio(escolhido) ? "Nenhum táxi livre perto do endereço de partida." : "O taxista escolhido não está disponível.");
            c.remove("taxista_id");
            c.add("eventoSolicitacaos", evento(agora(), chamados));
        }
        c.addProperty("id", String.valueOf(++ultimoId));
        status(c, vazio(str(s, "data")) ? AGUARDANDO : AGENDADO);
        corridas.add(c);
        return c;
    }

    private static JsonElement excluirAgendamento(JsonObject c) {
        recusarSe(!AGENDADO.equals(str(c, "status")), "A corrida não está agendada.");
        corridas.remove(c);
        return null;
    }

    private static JsonObject detalhesTaxista(JsonObject c) {
        JsonObject t = taxi(str(c, "taxi_id"));
        recusarSe(t == null, "Nenhum taxista aceitou a corrida ainda.");
        return obj("taxista", c.get("taxista"), "nome_bandeira", t.get("nome_bandeira"));
    }

    private static JsonObject registrarEvento(JsonObject c, String codigo) {
        recusarSe(!ACEITO.equals(str(c, "status")) && !ANDAMENTO.equals(str(c, "status")), "A corrida não está em andamento.");
        registro(c, codigo);
        if (PASSAGEIRO_ENTROU.equals(codigo)) c.addProperty("entrada_pelo_passageiro", true);
        return detalhe(c);
    }

    /** Cancellation by the client (cliente_id) or by the driver (taxista_id), with a reason from the matching list. */
    private static JsonObject cancelar(JsonObject c, Map<String, String> p) {
        boolean peloCliente = p.containsKey("cliente_id");
        recusarSe(!Objects.equals(str(c, peloCliente ? "cliente_id" : "taxi_id"), p.get(peloCliente ? "cliente_id" : "taxista_id")), "Corrida não encontrada.");
        recusarSe(ENCERRADOS.contains(str(c, "status")), "A corrida já foi encerrada.");
        JsonObject motivo = null;
        for (JsonElement m : dados.getAsJsonArray(peloCliente ? "motivos_cliente" : "motivos_taxista")) {
            if (str(m.getAsJsonObject(), "id").equals(p.get("motivo_cancelamento_id"))) motivo = m.getAsJsonObject();
        }
        recusarSe(motivo == null, "Escolha um motivo de cancelamento.");
        c.add("motivoCancelamento", motivo);
        c.addProperty("cancelada_pelo_cliente", peloCliente);
        liberar(c);
        status(c, CANCELADO);
        return detalhe(c);
    }

    private static void liberar(JsonObject c) {
        JsonObject t = taxi(str(c, "taxi_id"));
        if (t != null) t.addProperty("status_taxi", LIVRE);
    }

    private static JsonElement avaliar(JsonObject s) {
        JsonObject c = corrida(str(s, "id"));
        recusarSe(!FINALIZADO.equals(str(c, "status")), "Só uma corrida finalizada pode ser avaliada.");
        recusarSe(!vazio(str(s, "taxista_id")) && !str(s, "taxista_id").equals(str(c, "taxi_id")), "Taxista não confere com a corrida.");
        int nota = s.get("avaliacao").getAsInt();
        recusarSe(nota < 1 || nota > 5, "Dê uma nota de 1 a 5.");
        c.addProperty("avaliacao", nota);
        c.add("comentario", s.get("comentario"));
        return null;
    }

    /** The client's finished ride whose fare awaits the client's authorization (e-ticket), or null. */
    private static JsonObject pendente(JsonObject cli) {
        for (JsonObject c : corridas) if (str(c, "cliente_id").equals(str(cli, "id")) && bool(c, "aguardando_autorizacao")) return detalhe(c);
        return null;
    }

    private static JsonObject aceitarFinalizacao(JsonObject s) {
        JsonObject c = corrida(str(s, "id"));
        recusarSe(!bool(c, "aguardando_autorizacao") || (s.has("cliente_id") && !str(c, "cliente_id").equals(str(s, "cliente_id"))), "A corrida não aguarda autorização.");
        c.addProperty("aguardando_autorizacao", false);
        c.addProperty("autorizada", true);
        return detalhe(c);
    }

    /** A driver by id or by the fleet number of the vehicle. */
    private static JsonObject pesquisarTaxista(String codigo) {
        for (JsonObject t : taxis) if (str(t, "id").equals(codigo) || str(t.getAsJsonObject("veiculo"), "vtr_bandeira").equals(codigo)) return t;
        throw new Recusa("Taxista não encontrado.");
    }

    /** Driver side of the stand-in: aceitar (nearest free called taxi), chegar, iniciar, finalizar. */
    private static JsonObject avancar(JsonObject c, String acao) {
        String st = str(c, "status");
        double lat = num(c, "lat_partida"), lng = num(c, "lng_partida");
        if ("aceitar".equals(acao) && AGUARDANDO.equals(st)) {
            List<JsonObject> livres = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("eventoSolicitacaos").get(0).getAsJsonObject().getAsJsonArray("taxistaEventoSolicitacaos")) {
                JsonObject t = taxi(str(e.getAsJsonObject(), "taxista_id"));
                if (LIVRE.equals(str(t, "status_taxi"))) livres.add(t);
            }
            recusarSe(livres.isEmpty(), "Nenhum taxista chamado está livre.");
            JsonObject t = porDistancia(livres, lat, lng).get(0);
            t.addProperty("status_taxi", OCUPADO);
            atribuir(c, t);
            status(c, ACEITO);
        } else if ("chegar".equals(acao) && ACEITO.equals(st)) {
            mover(c, lat, lng);
            registro(c, CHEGADA);
        } else if ("iniciar".equals(acao) && ACEITO.equals(st)) {
            mover(c, lat, lng);
            if (!bool(c, "entrada_pelo_passageiro")) registro(c, TAXI_MARCA_ENTROU);
            status(c, ANDAMENTO);
        } else if ("finalizar".equals(acao) && ANDAMENTO.equals(st)) {
            if (c.has("lat_desejado")) mover(c, num(c, "lat_desejado"), num(c, "lng_desejado"));
            liberar(c);
            c.addProperty("valor", valor(c));
            c.addProperty("aguardando_autorizacao", E_TICKET.equals(str(c, "tipo_pagamento")));
            status(c, FINALIZADO);
        } else {
            throw new Recusa("Ação " + acao + " não vale para uma corrida com status " + st + ".");
        }
        return detalhe(c);
    }

    private static void mover(JsonObject c, double lat, double lng) {
        JsonObject t = taxi(str(c, "taxi_id"));
        t.addProperty("lat", lat);
        t.addProperty("lng", lng);
    }

    /** Fare from the straight distance between pickup and destination. */
    private static String valor(JsonObject c) {
        JsonObject tarifa = dados.getAsJsonObject("tarifa");
        double km = c.has("lat_desejado") ? distancia(num(c, "lat_partida"), num(c, "lng_partida"), obj("lat", c.get("lat_desejado"), "lng", c.get("lng_desejado"))) / 1000 : 0;
        return String.format(Locale.US, "%.2f", num(tarifa, "bandeirada") + km * num(tarifa, "km"));
    }

    // ---- cards ----

    private static JsonObject cartao(String id) {
        for (JsonObject c : cartoes) if (str(c, "id").equals(id)) return c;
        throw new Recusa("Cartão não encontrado.");
    }

    /** Opens the card hash with the private key, checks the card and keeps only brand, last digits and holder. */
    private static JsonObject cadastrarCartao(JsonObject cli, String hash) throws Exception {
        Map<String, String> d;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, chave);
            d = parametros(new String(rsa.doFinal(Base64.getDecoder().decode(hash)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Recusa("Dados do cartão ilegíveis.");
        }
        String numero = d.getOrDefault("card_number", ""), validade = d.getOrDefault("card_expiration_date", ""), nome = d.get("card_holder_name");
        recusarSe(!numero.matches("\\d{13,19}") || !luhn(numero), "Número do cartão inválido.");
        Calendar hoje = Calendar.getInstance();
        if (!validade.matches("(0[1-9]|1[0-2])\\d\\d") || (2000 + Integer.parseInt(validade.substring(2))) * 12 + Integer.parseInt(validade.substring(0, 2))
                < hoje.get(Calendar.YEAR) * 12 + hoje.get(Calendar.MONTH) + 1) throw new Recusa("Cartão vencido ou validade inválida.");
        recusarSe(!d.getOrDefault("card_cvv", "").matches("\\d{3,4}"), "Código de segurança inválido.");
        recusarSe(vazio(nome), "Informe o nome impresso no cartão.");
        String operadora = operadora(numero), ultimos = numero.substring(numero.length() - 4);
        JsonArray atuais = daCliente(cartoes, str(cli, "id"), null);
        for (JsonElement e : atuais) {
            recusarSe(str(e.getAsJsonObject(), "operadora").equals(operadora) && str(e.getAsJsonObject(), "ultimos_digitos").equals(ultimos), "Este cartão já está cadastrado.");
        }
        JsonObject c = obj("id", String.valueOf(++ultimoId), "cliente_id", str(cli, "id"), "operadora", operadora, "ultimos_digitos", ultimos,
                "nome_portador", nome.trim().toUpperCase(new Locale("pt", "BR")), "principal", atuais.size() == 0);
        cartoes.add(c);
        return c;
    }

    private static boolean luhn(String n) {
        int soma = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = (n.charAt(n.length() - 1 - i) - '0') * (i % 2 + 1);
            soma += d > 9 ? d - 9 : d;
        }
        return soma % 10 == 0;
    }

    private static String operadora(String n) {
        int prefixo = Integer.parseInt(n.substring(0, 6));
        if (n.matches("(636368|438935|504175|451416|636297|5067|4576|4011|509).*")) return "ELO";
        if (n.matches("(606282|3841).*")) return "HIPERCARD";
        if (n.matches("3[47].*")) return "AMEX";
        if (n.matches("(36|38|30[0-5]).*")) return "DINERS";
        if (n.startsWith("4")) return "VISA";
        if (n.matches("5[1-5].*") || (prefixo >= 222100 && prefixo <= 272099)) return "MASTERCARD";
        throw new Recusa("Bandeira de cartão não aceita.");
    }

    private static JsonElement definirPrincipal(JsonObject cartao) {
        for (JsonObject c : cartoes) if (str(c, "cliente_id").equals(str(cartao, "cliente_id"))) c.addProperty("principal", c == cartao);
        return null;
    }

    /** Removes the card; the answer is the client's main card afterwards (another one when the main was removed), or null. */
    private static JsonElement desativarCartao(JsonObject cartao) {
        cartoes.remove(cartao);
        JsonObject principal = null;
        for (JsonObject c : cartoes) if (str(c, "cliente_id").equals(str(cartao, "cliente_id")) && (principal == null || bool(c, "principal"))) principal = c;
        if (principal != null) definirPrincipal(principal);
        return principal;
    }

    // ---- Google web APIs over the gazetteer of dados.json ----

    private static JsonObject google(String api, Map<String, String> p) {
        JsonArray a = new JsonArray();
        switch (api) {
            case "geocode/json":
                // Gives at most one result, where Google may return several; with neither latlng
                // nor address the text normalizes to empty, nothing matches, and the answer is
                // ZERO_RESULTS rather than Google's INVALID_REQUEST.
                JsonObject g = p.containsKey("latlng") ? inverso(coord(p.get("latlng"))) : geocodificar(p.get("address"));
                if (g != null) a.add(g);
                return obj("status", a.size() > 0 ? "OK" : "ZERO_RESULTS", "results", a);
            case "place/nearbysearch/json":
                // Without a location parameter the split throws, and the exchange is closed with
                // no reply, where Google answers INVALID_REQUEST.
                double[] o = coord(p.get("location"));
                List<JsonObject> lugares = new ArrayList<>();
                for (int i = 0; i < dados.getAsJsonArray("lugares").size(); i++) lugares.add(lugar(i));
                // Places come nearest first, and every one inside the radius is returned on a
                // single page, while Google ranks by prominence by default and pages at 20 results
                // with a next_page_token.
                for (JsonObject l : porDistancia(lugares, o[0], o[1])) {
                    // A missing radius falls back to 1000 m, and no 50000 m ceiling is applied,
                    // while Google requires a radius unless rankby=distance is given.
                    if (distancia(o[0], o[1], l) > (p.containsKey("radius") ? dbl(p.get("radius")) : 1000)) break;
                    a.add(obj("place_id", l.get("place_id"), "name", l.get("name"), "vicinity", l.get("vicinity"), "geometry", l.get("geometry")));
                }
                return obj("status", a.size() > 0 ? "OK" : "ZERO_RESULTS", "results", a);
            case "place/details/json":
                String[] id = p.getOrDefault("placeid", p.getOrDefault("place_id", "")).split("-");
                try {
                    return obj("status", "OK", "result", id[0].equals("lugar") ? lugar(Integer.parseInt(id[1])) : naRua(Integer.parseInt(id[1]), Integer.parseInt(id[2])));
                } catch (RuntimeException e) {
                    return obj("status", "NOT_FOUND");
                }
            case "directions/json":
                // Origin and destination must be lat,lng pairs here; text makes coord throw, so no
                // reply is sent. Google also takes addresses and place ids, and answers
                // ZERO_RESULTS when no route is found, while this path always answers OK.
                return rota(coord(p.get("origin")), coord(p.get("destination")));
            default:
                return null;
        }
    }

    /**
     * A straight line cut into points about 50 m apart, as Google's encoded polyline, with one leg:
     * its length and the time it takes at the stand-in's speed.
     */
    private static JsonObject rota(double[] o, double[] d) {
        double m = distancia(o[0], o[1], obj("lat", d[0], "lng", d[1]));
        int n = (int) Math.min(200, Math.ceil(m / 50));
        StringBuilder pl = new StringBuilder();
        long[] ant = {0, 0};
        for (int i = 0; i <= n; i++) {
            double f = n == 0 ? 0 : (double) i / n;
            codificar(pl, o[0] + (d[0] - o[0]) * f, ant, 0);
            codificar(pl, o[1] + (d[1] - o[1]) * f, ant, 1);
        }
        JsonArray rotas = new JsonArray();
        JsonArray trechos = new JsonArray();
        // Legs carry only distance and duration values; Google's legs also give text forms, start
        // and end addresses and steps, and its routes give bounds and a summary.
        trechos.add(obj("distance", obj("value", Math.round(m)), "duration", obj("value", Math.round(m / VELOCIDADE))));
        rotas.add(obj("overview_polyline", obj("points", pl.toString()), "legs", trechos));
        return obj("status", "OK", "routes", rotas);
    }

    /** One coordinate of Google's encoded polyline: delta in 1e-5 degrees, zig-zag signed, 5-bit chunks offset by 63. */
    private static void codificar(StringBuilder sb, double grau, long[] ant, int k) {
        long v = Math.round(grau * 1e5), d = v - ant[k];
        ant[k] = v;
        for (d = d < 0 ? ~(d << 1) : d << 1; d >= 0x20; d >>= 5) sb.append((char) ((0x20 | (d & 0x1f)) + 63));
        sb.append((char) (d + 63));
    }

    /** A place of the data file, with the address of the nearest street point. */
    private static JsonObject lugar(int i) {
        JsonObject l = dados.getAsJsonArray("lugares").get(i).getAsJsonObject(), g = inverso(new double[]{num(l, "lat"), num(l, "lng")});
        String rua = str(g.getAsJsonArray("address_components").get(1).getAsJsonObject(), "short_name");
        g.addProperty("place_id", "lugar-" + i);
        g.add("name", l.get("nome"));
        g.addProperty("vicinity", rua + ", " + componente(g, "street_number") + " - " + componente(g, "sublocality"));
        g.add("geometry", obj("location", obj("lat", l.get("lat"), "lng", l.get("lng"))));
        g.add("lat", l.get("lat"));
        g.add("lng", l.get("lng"));
        return g;
    }

    /** Text to the street whose name (full or short) is the longest found in it, at the number that follows the name. */
    private static JsonObject geocodificar(String texto) {
        String t = normalizar(texto);
        JsonArray ruas = dados.getAsJsonArray("ruas");
        int melhor = -1, tam = 0, fim = 0;
        for (int i = 0; i < ruas.size(); i++) {
            for (String nome : new String[]{str(ruas.get(i).getAsJsonObject(), "nome"), str(ruas.get(i).getAsJsonObject(), "curto")}) {
                String n = normalizar(nome);
                int at = t.indexOf(n);
                if (at >= 0 && n.length() > tam) {
                    melhor = i;
                    tam = n.length();
                    fim = at + n.length();
                }
            }
        }
        if (melhor < 0) {
            for (int i = 0; i < dados.getAsJsonArray("lugares").size(); i++) {
                if (!t.isEmpty() && normalizar(str(dados.getAsJsonArray("lugares").get(i).getAsJsonObject(), "nome")).contains(t)) return lugar(i);
            }
            return null;
        }
        JsonObject rua = ruas.get(melhor).getAsJsonObject();
        Matcher m = Pattern.compile("\\d+").matcher(t.substring(fim));
        long numero = m.find() ? Long.parseLong(m.group()) : -1;
        return naRua(melhor, numero >= num(rua, "de") && numero <= num(rua, "ate") ? numero : -1);
    }

    /** Point to the nearest point of a street, its number interpolated along the street. */
    private static JsonObject inverso(double[] p) {
        JsonArray ruas = dados.getAsJsonArray("ruas");
        int melhor = 0;
        double menor = Double.MAX_VALUE, frac = 0, k = Math.cos(Math.toRadians(p[0]));
        for (int i = 0; i < ruas.size(); i++) {
            double[] a = par(ruas.get(i), "ini"), b = par(ruas.get(i), "fim");
            double dx = (b[1] - a[1]) * k, dy = b[0] - a[0];
            double f = Math.max(0, Math.min(1, ((p[1] - a[1]) * k * dx + (p[0] - a[0]) * dy) / (dx * dx + dy * dy)));
            double d = distancia(p[0], p[1], obj("lat", a[0] + dy * f, "lng", a[1] + (b[1] - a[1]) * f));
            if (d < menor) {
                menor = d;
                melhor = i;
                frac = f;
            }
        }
        JsonObject r = ruas.get(melhor).getAsJsonObject();
        return naRua(melhor, Math.round(num(r, "de") + frac * (num(r, "ate") - num(r, "de"))));
    }

    /** A Google-shaped geocode result for a number on a street (numero < 0: the street itself). */
    private static JsonObject naRua(int i, long numero) {
        JsonObject r = dados.getAsJsonArray("ruas").get(i).getAsJsonObject(), cid = dados.getAsJsonObject("cidade");
        numero = numero < 0 ? -1 : Math.max((long) num(r, "de"), Math.min((long) num(r, "ate"), numero));
        double f = numero < 0 ? 0.5 : (numero - num(r, "de")) / Math.max(1, num(r, "ate") - num(r, "de"));
        double[] a = par(r, "ini"), b = par(r, "fim");
        String n = numero < 0 ? null : String.valueOf(numero);
        JsonArray comps = new JsonArray();
        if (n != null) comps.add(comp(n, n, "street_number"));
        comps.add(comp(str(r, "nome"), str(r, "curto"), "route"));
        comps.add(comp(str(r, "bairro"), str(r, "bairro"), "political", "sublocality", "sublocality_level_1"));
        comps.add(comp(str(cid, "nome"), str(cid, "nome"), "administrative_area_level_2", "political"));
        comps.add(comp(str(cid, "estado"), str(cid, "uf"), "administrative_area_level_1", "political"));
        comps.add(comp(str(cid, "pais"), str(cid, "pais_sigla"), "country", "political"));
        comps.add(comp(str(r, "cep"), str(r, "cep"), "postal_code"));
        JsonArray tipos = new JsonArray();
        tipos.add(n == null ? "route" : "street_address");
        // The geometry has no viewport, which Google's geocode results include.
        return obj("address_components", comps,
                "formatted_address", str(r, "curto") + (n == null ? "" : ", " + n) + " - " + str(r, "bairro") + ", " + str(cid, "nome") + " - "
                        + str(cid, "uf") + ", " + str(r, "cep") + ", " + str(cid, "pais"),
                "geometry", obj("location", obj("lat", a[0] + (b[0] - a[0]) * f, "lng", a[1] + (b[1] - a[1]) * f),
                        "location_type", n == null ? "GEOMETRIC_CENTER" : "RANGE_INTERPOLATED"),
                "place_id", "rua-" + i + "-" + (n == null ? "0" : n), "types", tipos);
    }

    private static JsonObject comp(String longo, String curto, String... tipos) {
        return obj("long_name", longo, "short_name", curto, "types", GSON.toJsonTree(tipos));
    }

    private static String componente(JsonObject g, String tipo) {
        for (JsonElement e : g.getAsJsonArray("address_components")) {
            if (e.getAsJsonObject().getAsJsonArray("types").toString().contains("\"" + tipo + "\"")) return str(e.getAsJsonObject(), "long_name");
        }
        return "";
    }

    private static JsonObject ponto(JsonObject g) {
        return g.getAsJsonObject("geometry").getAsJsonObject("location");
    }

    // ---- small helpers ----

    /** A JSON object from name, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static String normalizar(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replace('.', ' ').replaceAll("\\s+", " ").trim();
    }

    private static double[] coord(String s) {
        String[] p = s.split(",");
        return new double[]{dbl(p[0]), dbl(p[1])};
    }

    private static double[] par(JsonElement o, String k) {
        JsonArray a = o.getAsJsonObject().getAsJsonArray(k);
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    /** Metres between a point and an object with lat and lng (haversine). */
    private static double distancia(double lat1, double lng1, JsonObject o) {
        double lat2 = num(o, "lat"), dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(num(o, "lng") - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static double num(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    private static double dbl(String s) {
        recusarSe(s == null, "Parâmetro numérico ausente.");
        return Double.parseDouble(s.trim().replace(',', '.'));
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static void recusarSe(boolean condicao, String mensagem) {
        if (condicao) throw new Recusa(mensagem);
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }
}
