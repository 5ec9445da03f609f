/*
 * Backs a list of request filters, each row showing a filter label and a checkbox. The constructor
 * sets one checked flag per filter from the values that FiltrosSolicitacaoSetupObj.carregar loads
 * for this filter list, looked up by each filter's string identifier. getView binds a row's label
 * and flag and sets a click listener that flips the flag and the checkbox together. That keeps
 * checkArray as the record of selections, which callers read through getCheckArray.
 */
package br.com.obvovik.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.obj.json.LoginObj;
import br.com.obvovik.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.obvovik.passenger.drivermachine.util.Util;

public class FiltrosAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private LoginObj.FiltroSolicitacao[] lista;

    /**
     * One selection flag per filter, in the same order as lista; row clicks write here, so
     * selections survive row recycling.
     */
    private Boolean[] checkArray;
    FiltrosSolicitacaoSetupObj filtrosSetup;

    public FiltrosAdapter(Context context, LoginObj.FiltroSolicitacao[] lista) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lista = lista;

        checkArray = new Boolean[lista.length];
        filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(context, lista);

        for(int i=0;i<lista.length;i++) {
            LoginObj.FiltroSolicitacao filtro = lista[i];
            String key = filtro.getStringIdentifier();
            // Looked up by getStringIdentifier, so the starting state comes from the loaded setup
            // object and not from the filter object.
            checkArray[i] = filtrosSetup.getValue(key);
        }
    }

    @Override
    public int getCount() {
        return lista.length;
    }

    @Override
    public Object getItem(int position) {
        return lista[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final LoginObj.FiltroSolicitacao filtro = lista[position];
        String txt = filtro.getLabel();

        View vi;
        TextView txtFiltro;
        CheckBox checkFiltro;

        // A recycled row carries its view holder in its tag, so the findViewById lookups happen
        // only when a row is first inflated.
        if (view == null) {
            vi = mInflater.inflate(R.layout.filtros_row, viewGroup, false);
            txtFiltro = (TextView) vi.findViewById(R.id.txtFiltro);
            checkFiltro = (CheckBox) vi.findViewById(R.id.checkFiltro);

            vi.setTag(new FiltrosViewHolder(txtFiltro, checkFiltro));
        } else {
            vi = view;
            FiltrosViewHolder viewHolder = (FiltrosViewHolder) view.getTag();
            txtFiltro = viewHolder.txtFiltro;
            checkFiltro = viewHolder.checkFiltro;
        }

        txtFiltro.setText(Util.getSafeString(txt));
        // The checkbox state comes from checkArray and not from the recycled view, so a reused row
        // shows the flag of the position it now holds.
        checkFiltro.setChecked(checkArray[position]);

        // The listener is set on the whole row and replaced on each bind, so a recycled row
        // reports the position it currently shows.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(v, position);
            }
        });

        return vi;
    }

    private void onClickView(View v, int position) {
        FiltrosViewHolder viewHolder = (FiltrosViewHolder) v.getTag();
        // Toggles from the checkbox's current state: a row at position 2 shown checked stores
        // false, then the box is unchecked to match.
        checkArray[position] = !viewHolder.checkFiltro.isChecked();
        viewHolder.checkFiltro.setChecked(checkArray[position]);
    }

    /**
     * Returns the adapter's own array, not a copy, so it reflects later clicks, and writes through
     * it change what rows show on their next bind.
     */
    public Boolean[] getCheckArray() {
        return checkArray;
    }

    private static class FiltrosViewHolder {
        public final TextView txtFiltro;
        public final CheckBox checkFiltro;

        public FiltrosViewHolder(TextView txtFiltro, CheckBox checkFiltro){
            this.txtFiltro = txtFiltro;
            this.checkFiltro = checkFiltro;
        }
    }
}
