/*
 * Keeps process-wide caches of Brazilian states (UFs) and of the cities in each UF. Both are
 * filled by callbacks from UFService and CidadeService, and lookups run against them: city id by
 * name, UF id, UF from a CEP range, and UF from a state name. The class also works on the user's
 * saved address list, held as ListaEnderecosObj's static response. It filters that list by
 * distance, checks whether an address is on it, and edits it locally after an address is added,
 * updated or deleted. setListaUFs should run first, because the city loaders and most lookups
 * return nothing while the UF map is empty.
 */
package br.com.obvovik.passenger.drivermachine.util;

import android.content.Context;
import android.os.SystemClock;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.gps.GPSDataObj;
import br.com.obvovik.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.obvovik.passenger.drivermachine.obj.json.CidadeObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj.Cidade;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj.EnderecoJson;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj.UF;
import br.com.obvovik.passenger.drivermachine.obj.json.TratarEnderecoObj.MeuEnderecoObj;
import br.com.obvovik.passenger.drivermachine.obj.json.UFObj;
import br.com.obvovik.passenger.drivermachine.obj.json.UFObj.UFJson;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.obvovik.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.obvovik.passenger.drivermachine.servico.CidadeService;
import br.com.obvovik.passenger.drivermachine.servico.ListarEnderecosService;
import br.com.obvovik.passenger.drivermachine.servico.UFService;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnderecoUtil
{
	/**
	 * UF records keyed by sigla. Only the UFService callback fills this map, so it stays empty
	 * until the asynchronous response arrives.
	 */
	private static HashMap<String,UFObj.UFJson> listaUFs = new HashMap<String, UFObj.UFJson>();
	/**
	 * City arrays keyed by sigla. An entry exists only after a successful CidadeService response,
	 * and entries are never removed, so each UF is fetched at most once.
	 */
	private static HashMap<String,CidadeObj.CidadeJson[]> listaCidadesPorUF = new HashMap<String, CidadeObj.CidadeJson[]>();
	/**
	 * Lines of the CEP range table. The table stays empty until setListaUFs runs with a non-null
	 * context, and until then getUFByCEP returns "".
	 */
	private static String[] ufs_ceps = {};

	/**
	 * Runs at most once while the map is filled. The request is asynchronous, so listaUFs can
	 * still be empty when this method returns.
	 */
	public static void setListaUFs(Context ctx)
	{
		if (listaUFs.size() > 0 || ctx == null)
		{
			return;
		}

		// The range table is read before the request is sent, so CEP lookups work even if the UF
		// request fails.
		ufs_ceps = ctx.getResources().getStringArray(R.array.ufs_cep);

		UFService serv = new UFService(ctx, new ICallback()
		{
			@Override
			public void callback(String msgErro, Serializable resposta)
			{
				if (resposta != null)
				{
					UFObj obj = (UFObj)resposta;

					if (obj.isSuccess())
					{
						// The map is rebuilt from the response. If two entries share a sigla, the
						// last one wins.
						listaUFs.clear();

						for (UFObj.UFJson json : obj.getResponse())
						{
							listaUFs.put(json.getSigla(), json);
						}
					}
				}
			}
		});
		UFObj obj = new UFObj();
		serv.setShowProgress(false);
		serv.enviar(obj);
	}

	public static CidadeObj.CidadeJson[] getCidadesFromUF(final String uf)
	{
		return listaCidadesPorUF.get(uf);
	}

	/**
	 * Returns the service that was started, or null when nothing was sent. If the cities are
	 * already cached, the callback runs at once with (null, null). If a precondition fails, the
	 * callback never runs. The callback receives no data, so callers read the result through
	 * getCidadesFromUF.
	 */
	public static CidadeService setCidadesFromUF(final Context ctx, final String uf, final ICallback callback)
	{
		CidadeService serv = null;

		if (ctx != null && !Util.ehVazio(uf) && listaUFs.size() != 0 && listaUFs.containsKey(uf))
		{
			if (listaCidadesPorUF.containsKey(uf))
			{
				if (callback != null)
					callback.callback(null, null);

				return serv;
			}

			serv = new CidadeService(ctx, new ICallback()
			{
				@Override
				public void callback(String msgErro, Serializable resposta)
				{
					if (resposta != null)
					{
						CidadeObj obj = (CidadeObj)resposta;

						if (obj.isSuccess())
							listaCidadesPorUF.put(uf, obj.getResponse());

						// The callback runs whenever a response object arrives, even one that is
						// not a success. In that case the map gets no entry.
						if (callback != null)
							callback.callback(null, null);
					}
				}
			});

			serv.setShowProgress(false);
			CidadeObj obj = new CidadeObj();
			// The server is queried by the UF's id, not by its sigla.
			obj.setUf_id(listaUFs.get(uf).getId());

			serv.enviar(obj);
		}

		return serv;
	}

	/**
	 * Blocks the calling thread with SystemClock.sleep while the cities load. The loop checks up
	 * to 20 times and sleeps 1 second after each miss. A UF missing from listaUFs starts no
	 * request, so in that case the full wait passes before null is returned.
	 */
	public static String getCidadeIDFromTextos(Context ctx, String strCidade, String strUF)
	{
		String idCidade = null;

		if (listaUFs.size() == 0 || Util.ehVazio(strCidade) || Util.ehVazio(strUF))
			return idCidade;

		if (!listaCidadesPorUF.containsKey(strUF))
		{
			setCidadesFromUF(ctx, strUF, null);
			// Aguarda até 20 segundos pelo carregamento das cidades da UF
			boolean esperandoDados = true;
			for (int contagem = 20; esperandoDados && contagem > 0; contagem--)
			{
				if (listaCidadesPorUF.get(strUF) == null)
					esperandoDados = true;
				else
					esperandoDados = false;

				if (esperandoDados)
					SystemClock.sleep(1000L);
			}

			if (esperandoDados)
				return idCidade;
		}

		CidadeObj.CidadeJson[] cidades = listaCidadesPorUF.get(strUF);

		if (cidades == null || cidades.length == 0)
			return idCidade;

		// The match ignores case because both sides are uppercased with the default locale.
		// Accents must still match exactly, and the first match wins.
		strCidade = strCidade.toUpperCase();
		for (CidadeObj.CidadeJson cidade : cidades)
		{
			if (strCidade.equals(cidade.getNome_cidade().toUpperCase()))
			{
				idCidade = cidade.getId();
				break;
			}
		}

		return idCidade;
	}

	public static String getIdFromUF(String uf)
	{
		String id = null;

		if (listaUFs.size() != 0 && !Util.ehVazio(uf) && listaUFs.get(uf) != null)
			id = listaUFs.get(uf).getId();

		return id;
	}

	public static String[] getStringArrayUFs()
	{
		String[] arrayUFs = null;

		if (listaUFs.size() == 0)
		{
			arrayUFs = new String[0];
		}
		else
		{
			arrayUFs = new String[listaUFs.size()];
			int conta = 0;
			for (Map.Entry<String,UFObj.UFJson> e : listaUFs.entrySet())
			{
				// Builds labels of the form "SP - <nome>". Each label starts with its sigla, so
				// sorting the array orders it by sigla.
				arrayUFs[conta++] = e.getKey() + " - " + e.getValue().getNome();
			}
			Arrays.sort(arrayUFs);
		}

		return arrayUFs;
	}

	/**
	 * The callback receives a GPSDataObj or null. A result whose latitude and longitude are both
	 * zero counts as not found. GPSDataObj takes longitude first.
	 */
	public static void buscarCoordenadasFromEndereco(final Context ctx, String endereco, final ICallback callback)
	{
		LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, endereco, false, new ICallbackAddress()
		{
			@Override
			public void callback(EnderecoObj endr)
			{
				if (endr != null && (endr.getLat() != 0 || endr.getLng() != 0))
				{
					GPSDataObj gpsDataObj = new GPSDataObj(endr.getLng(), endr.getLat());
					callback.callback(null, gpsDataObj);
				}
				else
				{
					callback.callback(null, null);
				}
			}
		});
	}

	/**
	 * Arrays.asList is backed by the cached array, so this sort reorders the shared saved-address
	 * list itself. The result is in ascending distance and keeps addresses at distances <=
	 * distanciaMaxima. For example, distances 300, 1200 and 800 with a maximum of 1000 sort to
	 * 300, 800, 1200, and the result is [300, 800].
	 */
	public static EnderecoJson[] getMeusEnderecosProximos(Context ctx, LatLng latlng, final double distanciaMaxima)
	{
		EnderecoJson[] lista = ListaEnderecosObj.getStaticResponse(ctx);

		if (latlng != null)
		{
			final GPSDataObj gpsObj = new GPSDataObj(latlng);

			List<EnderecoJson> listaOrdenada = Arrays.asList(lista);

			Collections.sort(listaOrdenada, new Comparator<EnderecoJson>()
			{
				// Computes the distance in meters and also stores it on the address as a side
				// effect.
				public double getDistancia(EnderecoJson other)
				{
					double distancia = Util.calcularDistanciaMetrosByLongLat(gpsObj.getLongitude(), other.getLng(), gpsObj.getLatitude(), other.getLat());
					other.setDistancia(distancia);
					return distancia;
				}

				@Override
				public int compare(EnderecoJson lhs, EnderecoJson rhs)
				{
					// Each call also stores the computed distance on the address.
					return Double.compare(getDistancia(lhs), getDistancia(rhs));
				}
			});

			// The addresses are counted first so the result array can be sized exactly. An empty
			// input yields an empty array. A null latlng returns the cached list unsorted and
			// unfiltered. Each distance is stored here too, since a lone address is never compared.
			int count = 0;
			for (EnderecoJson e : listaOrdenada)
			{
				e.setDistancia(Util.calcularDistanciaMetrosByLongLat(gpsObj.getLongitude(), e.getLng(), gpsObj.getLatitude(), e.getLat()));
				if (e.getDistancia() <= distanciaMaxima)
				{
					count++;
				}
			}

			EnderecoJson[] arrayOrdenada = new EnderecoJson[count];
			int indice = 0;
			for (EnderecoJson e : listaOrdenada)
			{
				if (e.getDistancia() <= distanciaMaxima)
				{
					arrayOrdenada[indice++] = e;
				}
			}

			lista = arrayOrdenada;
		}

		return lista;
	}

	/**
	 * Java binds && tighter than ||. So a saved address matches when both its street and
	 * neighborhood are equal, or when both its lat and lng are equal. Any single match returns
	 * true.
	 */
	public static boolean isFavoritado(EnderecoJson endr, Context ctx)
	{
		EnderecoJson[] lista = ListaEnderecosObj.getStaticResponse(ctx);
		for (int i = 0; i < lista.length; i++)
		{
			if (lista[i].getEndereco().equals(endr.getEndereco()) && lista[i].getBairro().equals(endr.getBairro()) || (lista[i].getLat().equals(endr.getLat()) && lista[i].getLng().equals(endr.getLng())))
				return true;
		}
		return false;
	}

	/**
	 * Keeps distances >= distanciaMinima, so an address exactly at the threshold is also returned
	 * by the near filter when given the same value. For example, distances 300, 1200 and 800 with
	 * a minimum of 800 give [800, 1200].
	 */
	public static EnderecoJson[] getMeusEnderecosDistantes(Context ctx, LatLng latlng, final double distanciaMinima)
	{
		EnderecoJson[] lista = ListaEnderecosObj.getStaticResponse(ctx);

		if (latlng != null)
		{
			final GPSDataObj gpsObj = new GPSDataObj(latlng);

			List<EnderecoJson> listaOrdenada = Arrays.asList(lista);

			// Same sort as in getMeusEnderecosProximos. It reorders the cached array; each
			// address's distance is stored again below, since a lone address is never compared.
			Collections.sort(listaOrdenada, new Comparator<EnderecoJson>()
			{
				public double getDistancia(EnderecoJson other)
				{
					double distancia = Util.calcularDistanciaMetrosByLongLat(gpsObj.getLongitude(), other.getLng(), gpsObj.getLatitude(), other.getLat());
					other.setDistancia(distancia);
					return distancia;
				}

				@Override
				public int compare(EnderecoJson lhs, EnderecoJson rhs)
				{
					return Double.compare(getDistancia(lhs), getDistancia(rhs));
				}
			});

			int count = 0;
			for (EnderecoJson e : listaOrdenada)
			{
				e.setDistancia(Util.calcularDistanciaMetrosByLongLat(gpsObj.getLongitude(), e.getLng(), gpsObj.getLatitude(), e.getLat()));
				if (e.getDistancia() >= distanciaMinima)
				{
					count++;
				}
			}

			EnderecoJson[] arrayOrdenada = new EnderecoJson[count];
			int indice = 0;
			for (EnderecoJson e : listaOrdenada)
			{
				if (e.getDistancia() >= distanciaMinima)
				{
					arrayOrdenada[indice++] = e;
				}
			}

			lista = arrayOrdenada;
		}

		return lista;
	}

	public static EnderecoJson[] getMeusEnderecos(Context ctx)
	{
		return ListaEnderecosObj.getStaticResponse(ctx);
	}

	/**
	 * With no client id, the cached list is set to an empty array. Otherwise a request is sent
	 * with no callback, and its response is not handled here.
	 */
	public static void setMeusEnderecos(Context ctx)
	{
		if (ctx != null)
		{
			ClienteSetupObj c = ClienteSetupObj.carregar(ctx);

			if (Util.ehVazio(c.getClienteID()))
			{
				ListaEnderecosObj.setStaticResponse(new EnderecoJson[0]);
			}
			else
			{
				ListarEnderecosService serv = new ListarEnderecosService(ctx, null);
				serv.setShowProgress(false);
				ConfiguracaoObj conf = ConfiguracaoObj.carregar(ctx);
				ListaEnderecosObj obj = new ListaEnderecosObj();
				obj.setUser_id(conf.getRegistroServidor().getRegistrationID());
				obj.setCliente_id(c.getClienteID());
				serv.enviar(obj);
			}
		}
	}

	/**
	 * Returns "id#apelido" for the first saved address that matches, for example "12#Casa".
	 * Otherwise it returns "". A match whose id is empty is treated as no match.
	 */
	public static String isMeuEndereco(Context ctx, EnderecoObj objEndereco)
	{
		String idFound = "";
		String apelido = "";

		if (objEndereco != null)
		{
			EnderecoJson[] lista = getMeusEnderecos(ctx);
			for (EnderecoJson endereco : lista)
			{
				if (objEndereco.match(endereco))
				{
					idFound = endereco.getId();
					apelido = endereco.getApelido();
					break;
				}
			}

			if (Util.ehVazio(idFound))
				return "";
			else
				return idFound + "#" + apelido;
		}

		return "";
	}

	/**
	 * Removes every entry with this id, keeps the rest in order, and replaces the cached list. An
	 * empty id changes nothing.
	 */
	public static void excluirListaEnderecos(Context ctx, String id)
	{
		if (!Util.ehVazio(id))
		{
			EnderecoJson[] lista = ListaEnderecosObj.getStaticResponse(ctx);
			ArrayList<EnderecoJson> novaLista = new ArrayList<EnderecoJson>();

			for (EnderecoJson e : lista)
			{
				if (!id.equals(e.getId()))
				{
					novaLista.add(e);
				}
			}

			lista = new EnderecoJson[novaLista.size()];
			int contador = 0;
			for (EnderecoJson e : novaLista)
			{
				lista[contador++] = e;
			}

			ListaEnderecosObj.setStaticResponse(lista);
		}
	}

	/**
	 * If incluido is true, a new entry built from meuEndr is appended. Otherwise each entry with
	 * the same id is replaced in place and the length stays the same. If no id matches, the list
	 * is rebuilt unchanged.
	 */
	public static void atualizarListaEnderecos(Context ctx, MeuEnderecoObj meuEndr, boolean incluido)
	{
		if (meuEndr != null)
		{
			EnderecoJson[] lista = ListaEnderecosObj.getStaticResponse(ctx);
			ArrayList<EnderecoJson> novaLista = new ArrayList<EnderecoJson>();

			if (incluido)
			{
				for (EnderecoJson e : lista)
				{
					novaLista.add(e);
				}
				novaLista.add(preencherEnderecoJson(meuEndr));
			}
			else
			{
				for (EnderecoJson e : lista)
				{
					if (e.getId().equals(meuEndr.getId()))
					{
						novaLista.add(preencherEnderecoJson(meuEndr));
					}
					else
					{
						novaLista.add(e);
					}
				}
			}

			int contador = 0;
			lista = new EnderecoJson[novaLista.size()];
			for (EnderecoJson e : novaLista)
			{
				lista[contador++] = e;
			}

			ListaEnderecosObj.setStaticResponse(lista);
		}
	}

	/**
	 * If nome_cidade is present, only the city and UF names are copied. Otherwise a Cidade with a
	 * nested UF is built from meuEndr.getCidade(). When neither is present, the entry gets no city
	 * data.
	 */
	private static EnderecoJson preencherEnderecoJson(MeuEnderecoObj meuEndr)
	{
		EnderecoJson e = new EnderecoJson();
		e.setApelido(meuEndr.getApelido());
		e.setBairro(meuEndr.getBairro());
		e.setCep(meuEndr.getCep());

		if (!Util.ehVazio(meuEndr.getNome_cidade()))
		{
			e.setNomeCidade(meuEndr.getNome_cidade());
			e.setNomeUf(meuEndr.getNome_uf());
		}
		else
		{
			Cidade cidade = new Cidade();
			if (meuEndr.getCidade() != null)
			{
				cidade.setId(meuEndr.getCidade().getId());
				cidade.setNome_cidade(meuEndr.getCidade().getNome_cidade());
				UF uf = new UF();
				try
				{
					// If the conversion fails, the exception is ignored and the UF is left without
					// an id.
					uf.setId(String.valueOf(meuEndr.getCidade().getUf_id()));
				}
				catch (Exception ex)
				{}
				cidade.setUf(uf);
				e.setCidade(cidade);
			}
		}

		e.setCliente_id(meuEndr.getCliente_id());
		e.setComplemento(meuEndr.getComplemento());

		e.setEndereco(meuEndr.getEndereco());
		e.setId(meuEndr.getId());
		e.setLat(meuEndr.getLat());
		e.setLng(meuEndr.getLng());
		return e;
	}

	/**
	 * Strips everything but letters and digits, then parses the CEP as an int. For example,
	 * "12345-678" becomes 12345678. The first range that contains the value gives the UF. Any
	 * parse failure returns "", whether in the CEP or in a table line, and a bad table line ends
	 * the whole scan.
	 */
	public static String getUFByCEP(String pCEP)
	{
		String s = Util.apenasAlfanumericos(pCEP);

		try
		{
			int cep = Integer.parseInt(s);

			// Cada linha tem o formato: menorCEP/maiorCEP/UF
			for (String linha : ufs_ceps)
			{
				String[] arrayLinha = linha.split("/");
				int menorCEP = Integer.parseInt(arrayLinha[0]);
				int maiorCEP = Integer.parseInt(arrayLinha[1]);
				if (cep >= menorCEP && cep <= maiorCEP)
					return arrayLinha[2];
			}
		}
		catch (Exception e)
		{}
		return "";
	}

	/**
	 * Compares the full state name to each cached UF name, ignoring case under the Brazil locale.
	 * Returns the matching sigla, or "" when there is no match or no UFs are loaded.
	 */
	public static String getUFFromAdministrativeArea(String adminArea)
	{
		String resultado = "";
		if (!Util.ehVazio(adminArea))
		{
			adminArea = adminArea.toUpperCase(Util.getBrasilLocale());
			Set<String> setUF = listaUFs.keySet();
			UFJson ufJson;
			String keyUF;

			Iterator<String> iterator = setUF.iterator();
			while (iterator.hasNext())
			{
				keyUF = iterator.next();
				ufJson = listaUFs.get(keyUF);
				if (adminArea.equals(ufJson.getNome().toUpperCase(Util.getBrasilLocale())))
				{
					resultado = keyUF;
					break;
				}
			}
		}

		return resultado;
	}

}
