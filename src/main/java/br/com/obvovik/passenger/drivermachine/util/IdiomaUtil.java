/*
 * Holds one language list in a static field behind a lazily created singleton. Lookups on that
 * list give an id by position, the display names in order, or an entry by id.
 */
package br.com.obvovik.passenger.drivermachine.util;

import br.com.obvovik.passenger.drivermachine.obj.json.IdiomaObj;
import br.com.obvovik.passenger.drivermachine.obj.json.IdiomaObj.IdiomaJson;

public class IdiomaUtil
{
	private static IdiomaObj idiomaObj;

	private static IdiomaUtil instance;

	public void setData(IdiomaObj obj)
	{
		idiomaObj = obj;
	}

	public IdiomaObj getData()
	{
		return idiomaObj;
	}

	public static IdiomaUtil getInstance()
	{
		if (instance == null)
			instance = new IdiomaUtil();

		return instance;
	}

	/**
	 * An out-of-range index throws, the exception is swallowed, and "" is returned.
	 */
	public String getIdFromIndex(int indice)
	{
		String id = "";

		if (idiomaObj != null && idiomaObj.getResponse() != null)
		{
			try
			{
				id = idiomaObj.getResponse()[indice].getId();
			}
			catch (Exception e)
			{}
		}

		return id;
	}

	public String[] getTextoIdiomas()
	{
		String[] textos;
		if (idiomaObj != null && idiomaObj.getResponse() != null)
		{
			textos = new String[idiomaObj.getResponse().length];
			int contador = 0;
			for (IdiomaJson idioma : idiomaObj.getResponse())
			{
				textos[contador++] = idioma.getNome();
			}
		}
		else
		{
			textos = new String[0];
		}

		return textos;
	}

	/**
	 * Never returns null. An empty or unknown id gives a fresh, empty IdiomaJson.
	 */
	public IdiomaJson getIdiomaById(String id)
	{
		if (!Util.ehVazio(id) && idiomaObj != null && idiomaObj.getResponse() != null)
		{
			for (IdiomaJson idioma : idiomaObj.getResponse())
			{
				if (id.equals(idioma.getId()))
				{
					return idioma;
				}
			}
			return (new IdiomaObj()).new IdiomaJson();
		}
		else
		{
			return (new IdiomaObj()).new IdiomaJson();
		}
	}

}
