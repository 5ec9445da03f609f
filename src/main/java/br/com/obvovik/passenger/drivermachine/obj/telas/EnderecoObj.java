/*
 * Models an address on the ride screens and fills it from three sources: a Google geocode JSON
 * reply, a place-details result and an Android geocoder Address, each able to clear the address
 * first. The display helpers build their strings from logradouro, numero, bairro, cidade and uf,
 * and fall back to the free street line endereco. The three shared instances are created lazily
 * under the class lock, and copyDataFrom moves data between them without touching the origin mark.
 * equals and hashCode rest on street, number and city, not on coordinates.
 */
package br.com.obvovik.passenger.drivermachine.obj.telas;

import android.location.Address;

import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.util.EnderecoUtil;
import br.com.obvovik.passenger.drivermachine.util.Util;
import br.com.util.google.CustomPlace;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An address on the screens. Three shared instances: the ride's origin, its destination and the
 * result of the last search. endereco is the street line ("Rua Augusta, 1500"); lat and lng are 0
 * when unknown.
 */
public class EnderecoObj implements Serializable {
    /**
     * Created on first request; only the origin instance is built with the origin mark set.
     */
    private static EnderecoObj instanceOrigem, instanceDestino, instanceSearch;

    private String endereco, logradouro, numero, complemento, bairro, cidade, uf, cep, apelido;
    private double lat, lng;
    private int cidadeID;
    private boolean novo, fromGPS;
    /** Whether this address is (or is searched for) the origin; apagar keeps it. */
    private boolean enderecoOrigem;

    private EnderecoObj(boolean enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    public static synchronized EnderecoObj getInstanceOrigem() {
        if (instanceOrigem == null) instanceOrigem = new EnderecoObj(true);
        return instanceOrigem;
    }

    public static synchronized EnderecoObj getInstanceDestino() {
        if (instanceDestino == null) instanceDestino = new EnderecoObj(false);
        return instanceDestino;
    }

    public static synchronized EnderecoObj getInstanceSearch() {
        if (instanceSearch == null) instanceSearch = new EnderecoObj(false);
        return instanceSearch;
    }

    public void apagar() {
        // Leaves enderecoOrigem alone, so the origin instance stays marked after being cleared.
        endereco = logradouro = numero = complemento = bairro = cidade = uf = cep = apelido = null;
        lat = lng = 0;
        cidadeID = 0;
        novo = fromGPS = false;
    }

    /** Copies everything but the origin mark; a null source (nothing found) clears this address. */
    public void copyDataFrom(EnderecoObj o) {
        if (o == null) {
            apagar();
            return;
        }
        endereco = o.endereco;
        logradouro = o.logradouro;
        numero = o.numero;
        complemento = o.complemento;
        bairro = o.bairro;
        cidade = o.cidade;
        uf = o.uf;
        cep = o.cep;
        apelido = o.apelido;
        lat = o.lat;
        lng = o.lng;
        cidadeID = o.cidadeID;
        novo = o.novo;
        fromGPS = o.fromGPS;
    }

    /** Same street, number and city (case ignored). */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EnderecoObj)) return false;
        EnderecoObj e = (EnderecoObj) o;
        // Uses getLogradouro, so an address without a street name compares by its street line. For
        // example, "rua augusta" and "Rua Augusta" with the same number and city are equal.
        return igual(getLogradouro(), e.getLogradouro()) && igual(numero, e.numero) && igual(cidade, e.cidade);
    }

    @Override
    public int hashCode() {
        // Upper-cases the same value that equals compares, so addresses equal ignoring case get
        // the same hash; null gives 0.
        return getLogradouro() == null ? 0 : getLogradouro().toUpperCase().hashCode();
    }

    private static boolean igual(String a, String b) {
        // Two values that Util.ehVazio both accepts count as equal, and such a value never equals
        // a filled one; otherwise case is ignored.
        return Util.ehVazio(a) ? Util.ehVazio(b) : a.equalsIgnoreCase(b);
    }

    /** Whether a saved address is this one: same coordinates or same street line. */
    public boolean match(ListaEnderecosObj.EnderecoJson e) {
        // Exact comparison of coordinates after unboxing; the null checks come first because
        // unboxing a null Double throws NullPointerException.
        if (e.getLat() != null && e.getLng() != null && e.getLat() == lat && e.getLng() == lng) return true;
        return !Util.ehVazio(e.getEndereco()) && e.getEndereco().equalsIgnoreCase(getEnderecoNumero());
    }

    /** "Rua Augusta, 1500", or the street line when the street name is unknown. */
    public String getEnderecoNumero() {
        // logradouro "Rua Augusta" with numero "" gives "Rua Augusta"; with no logradouro the
        // result is endereco, which may be null.
        if (Util.ehVazio(logradouro)) return endereco;
        return Util.ehVazio(numero) ? logradouro : logradouro + ", " + numero;
    }

    public String recuperarLogradouroComNumero() {
        return getEnderecoNumero();
    }

    public String recuperaLogradouroNumero() {
        return getEnderecoNumero();
    }

    /** "Consolação, São Paulo - SP", leaving out what is unknown. */
    public String getBairroCidade() {
        String texto = Util.ehVazio(bairro) ? "" : bairro;
        // Separators are added only after some text. An empty bairro, cidade "São Paulo" and uf
        // "SP" give "São Paulo - SP"; uf alone gives "SP".
        if (!Util.ehVazio(cidade)) texto += (texto.length() > 0 ? ", " : "") + cidade;
        if (!Util.ehVazio(uf)) texto += (texto.length() > 0 ? " - " : "") + uf;
        return texto;
    }

    /** "Rua Augusta, 1500 - Consolação" (second line under a nickname). */
    public String recuperarEnderecoPequenoParaVisualizar() {
        String texto = getEnderecoNumero();
        return Util.ehVazio(bairro) ? texto : texto + " - " + bairro;
    }

    /** "Rua Augusta, 1500 - Consolação, São Paulo - SP"; throws when there is no street line. */
    public String recuperarMelhorEnderecoParaVisualizar() {
        String texto = getEnderecoNumero();
        // An address cleared by apagar throws here, so callers must check first or catch the
        // exception.
        if (Util.ehVazio(texto)) throw new IllegalStateException("Endereço vazio");
        String bairroCidade = getBairroCidade();
        return bairroCidade.length() == 0 ? texto : texto + " - " + bairroCidade;
    }

    public LatLng getLatLng() {
        // Only exactly (0, 0) reads as unknown; a point with just one coordinate at 0 still gives
        // a LatLng.
        return lat == 0 && lng == 0 ? null : new LatLng(lat, lng);
    }

    /** Loads the first result of a geocode reply (Google's shape); throws when there is none. */
    public EnderecoObj carregarJsonFromGeocode(JSONObject json, boolean limpar) {
        try {
            // Throws JSONException when results is missing or empty, and that exception is turned
            // into IllegalArgumentException below.
            JSONObject resultado = json.getJSONArray("results").getJSONObject(0);
            // Cleared only after a first result exists, so a reply with no results leaves the
            // address unchanged; a failure inside carregarResultado can still leave it partly
            // filled.
            if (limpar) apagar();
            carregarResultado(resultado);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Loads a place from the place details service; its name becomes the nickname. */
    public void carregarFromPlace(CustomPlace place, boolean limpar) {
        if (limpar) apagar();
        try {
            // When the JSON lacks expected keys, fields read before the failure stay and endereco
            // falls back to the place's own address text.
            carregarResultado(place.getJson());
        } catch (JSONException e) {
            endereco = place.getAddress();
        }
        // The place's coordinates always replace any parsed from its JSON.
        lat = place.getLatLng().latitude;
        lng = place.getLatLng().longitude;
        // A name equal to "Rua Augusta, 1500", ignoring case, adds no nickname; any other
        // non-empty name does.
        if (!Util.ehVazio(place.getName()) && !place.getName().equalsIgnoreCase(getEnderecoNumero())) {
            apelido = place.getName();
        }
    }

    /** Loads an address from the Android geocoder; a null address leaves this one as it is. */
    public EnderecoObj carregarFromGeocodeAddress(Address a, boolean limpar) {
        // Runs before the null check, so with limpar true a null Address still clears this one.
        if (limpar) apagar();
        if (a == null) return this;
        logradouro = a.getThoroughfare();
        numero = a.getSubThoroughfare();
        bairro = a.getSubLocality();
        cidade = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
        String sigla = EnderecoUtil.getUFFromAdministrativeArea(a.getAdminArea());
        // Takes the state's short code when EnderecoUtil maps the admin area, and otherwise the
        // admin area as given.
        uf = Util.ehVazio(sigla) ? a.getAdminArea() : sigla;
        cep = a.getPostalCode();
        // Reset so that a city id from an earlier load does not stay with a new city.
        cidadeID = 0;
        // Without coordinates, the earlier lat and lng are kept, or 0 after a clear.
        if (a.hasLatitude() && a.hasLongitude()) {
            lat = a.getLatitude();
            lng = a.getLongitude();
        }
        // With a street name, endereco is rebuilt as "street, number"; otherwise the first address
        // line stands in.
        endereco = Util.ehVazio(logradouro) ? a.getAddressLine(0) : getEnderecoNumero();
        return this;
    }

    /** One geocode result: address_components, formatted_address and geometry.location. */
    private void carregarResultado(JSONObject r) throws JSONException {
        // Only fields whose component types appear are set; the others keep earlier values unless
        // limpar cleared them first.
        JSONArray componentes = r.getJSONArray("address_components");
        String municipio = null;
        for (int i = 0; i < componentes.length(); i++) {
            JSONObject c = componentes.getJSONObject(i);
            // Matches on the JSON text of the types array, quotes included, so "\"locality\"" does
            // not hit "sublocality". The sublocality test has no closing quote, so it also takes
            // levels such as sublocality_level_1.
            String tipos = c.getJSONArray("types").toString();
            String nome = c.optString("long_name");
            // The first matching test wins for each component, so the order of these branches
            // decides which field a multi-typed component fills.
            if (tipos.contains("\"street_number\"")) numero = nome;
            else if (tipos.contains("\"route\"")) logradouro = nome;
            else if (tipos.contains("\"sublocality") || tipos.contains("\"neighborhood\"")) bairro = nome;
            else if (tipos.contains("\"locality\"")) cidade = nome;
            else if (tipos.contains("\"administrative_area_level_2\"")) municipio = nome;
            else if (tipos.contains("\"administrative_area_level_1\"")) uf = c.optString("short_name");
            else if (tipos.contains("\"postal_code\"")) cep = nome;
        }
        // The level-2 area stands in for the city only when no locality came; with no locality and
        // level 2 "São Paulo", cidade becomes "São Paulo".
        if (municipio != null && Util.ehVazio(cidade)) cidade = municipio;
        cidadeID = 0;
        JSONObject local = r.getJSONObject("geometry").getJSONObject("location");
        lat = local.getDouble("lat");
        lng = local.getDouble("lng");
        String formatado = r.optString("formatted_address");
        // Without a route, the text before the first comma of formatted_address is used, so "Praça
        // da Sé, Sé, São Paulo - SP" gives "Praça da Sé"; a missing formatted_address gives "".
        endereco = !Util.ehVazio(logradouro) ? getEnderecoNumero() : formatado.split(",")[0];
    }

    public String getEndereco() {return endereco;}
    /**
     * Falls back to endereco, which is what equals and hashCode compare when no street name is
     * known.
     */
    public String getLogradouro() {return Util.ehVazio(logradouro) ? endereco : logradouro;}
    public String getComplemento() {return complemento;}
    public void setComplemento(String complemento) {this.complemento = complemento;}
    public String getBairro() {return bairro;}
    public String getCidade() {return cidade;}
    public String getUf() {return uf;}
    public String getCep() {return cep;}
    public String getApelido() {return apelido;}
    public void setApelido(String apelido) {this.apelido = apelido;}
    public double getLat() {return lat;}
    public void setLat(double lat) {this.lat = lat;}
    public double getLng() {return lng;}
    public void setLng(double lng) {this.lng = lng;}
    public int getCidadeID() {return cidadeID;}
    public void setCidadeID(int cidadeID) {this.cidadeID = cidadeID;}
    public boolean isNovo() {return novo;}
    public void setNovo(boolean novo) {this.novo = novo;}
    public boolean isFromGPS() {return fromGPS;}
    public void setFromGPS(boolean fromGPS) {this.fromGPS = fromGPS;}
    public boolean isEnderecoOrigem() {return enderecoOrigem;}
    public void setIsEnderecoOrigem(boolean enderecoOrigem) {this.enderecoOrigem = enderecoOrigem;}
}
