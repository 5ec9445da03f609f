/*
 * Lists saved addresses, one row per entry with its nickname and its address text. getView
 * inflates a row only when no recycled view is given, then looks up both text views by id on every
 * call and fills them from the entry at that position.
 */
package br.com.obvovik.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.obvovik.passenger.drivermachine.util.Util;

public class MeusEnderecosAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ListaEnderecosObj.EnderecoJson[] enderecos;

    public MeusEnderecosAdapter(Context context, ListaEnderecosObj.EnderecoJson[] lista) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.enderecos = lista;
    }

    @Override
    public int getCount() {
        return enderecos.length;
    }

    @Override
    public Object getItem(int position) {
        return enderecos[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is parsed with Long.parseLong, so each entry's id must be a decimal string within
        // long range or this throws NumberFormatException.
        return Long.parseLong(enderecos[position].getId());
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ListaEnderecosObj.EnderecoJson enderecoJson = enderecos[position];
        View vi = null;
        if (view == null) {
            vi = mInflater.inflate(R.layout.meusenderecos_row, viewGroup, false);
        } else {
            vi = view;
        }

        TextView txtEndereco = (TextView) vi.findViewById(R.id.txtEndereco);
        TextView txtApelido = (TextView) vi.findViewById(R.id.txtApelido);

        txtApelido.setText(Util.getSafeString(enderecoJson.getApelido()));
        // The complement is appended after a comma only when Util.ehVazio does not report it
        // empty: "Rua A, 10" with "apto 2" gives "Rua A, 10, apto 2", and with an empty complement
        // just "Rua A, 10".
        String endereco = enderecoJson.getEndereco() + (Util.ehVazio(enderecoJson.getComplemento()) ? "" : ", " + enderecoJson.getComplemento());
        txtEndereco.setText(endereco);

        return vi;
    }
}
