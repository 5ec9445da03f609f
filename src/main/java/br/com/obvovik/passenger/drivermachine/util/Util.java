/*
 * Static helpers shared across screens: string checks, Brazilian-locale number and date text,
 * distance and time arithmetic, checks on the stored client setup, and alert dialogs. The dialogs
 * report their outcome through ICallback with a null message. Every date method builds a new
 * SimpleDateFormat per call, so no formatter is shared between threads.
 */
package br.com.obvovik.passenger.drivermachine.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.com.obvovik.passenger.drivermachine.R;
import br.com.obvovik.passenger.drivermachine.gps.GPSDataObj;
import br.com.obvovik.passenger.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.obvovik.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.obvovik.passenger.drivermachine.servico.core.ICallback;

public class Util {

    private static final String TAG = "drivermachine";
    /**
     * The pt-BR locale uses a decimal comma, so 6900 m formats as "6,9 km".
     */
    private static final Locale BRASIL = new Locale("pt", "BR");
    private static final String FORMATO_SQL = "yyyy-MM-dd HH:mm:ss";

    public static boolean ehVazio(String s) {
        // Text of only whitespace counts as empty; for example, "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    public static String getSafeString(String s) {
        return s == null ? "" : s;
    }

    public static String apenasAlfanumericos(String s) {
        // Keeps only ASCII letters and digits, so accented letters go too; for example,
        // "123.456.789-00" becomes "12345678900".
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "");
    }

    public static Locale getBrasilLocale() {
        return BRASIL;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Analytics are off in this build: the tracker records nothing. */
    public static void logGAEvent(Tracker tracker, String categoria, String acao, String label, Long valor) {
        log("GA " + categoria + " / " + acao + " / " + label);
    }

    /** Toggles the check box kept as a Boolean in the ImageView's tag and its picture. */
    public static void atualizarCheckbox(ImageView img) {
        // Any tag other than Boolean.TRUE, null included, counts as unchecked, so the first call
        // checks the box.
        boolean marcado = !Boolean.TRUE.equals(img.getTag());
        img.setTag(marcado);
        img.setImageResource(marcado ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }

    /** Great-circle (haversine) distance in metres. */
    public static Double calcularDistanciaMetrosByLongLat(double lng1, double lng2, double lat1, double lat2) {
        // The parameters come as lng1, lng2, lat1, lat2, not as a pair per point.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Earth radius 6371000 m times the central angle. For example, points 0.01° of latitude
        // apart give about 1112 m.
        return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static boolean invalidPosition(GPSDataObj gps) {
        // A null fix counts as invalid.
        return gps == null || invalidPosition(gps.getLongitude(), gps.getLatitude());
    }

    public static boolean invalidPosition(double lng, double lat) {
        // (0, 0) is treated as no fix, and latitude beyond ±90 or longitude beyond ±180 is out of
        // range.
        return (lng == 0 && lat == 0) || Math.abs(lat) > 90 || Math.abs(lng) > 180;
    }

    public static String getDistanciaFormatada(double metros) {
        // Below 1000 m the value is rounded to whole metres, so 999.6 gives "1000 m" while 1000
        // gives "1,0 km".
        if (metros < 1000) {
            return Math.round(metros) + " m";
        }
        return String.format(BRASIL, "%.1f km", metros / 1000);
    }

    /** A route's {metres, seconds}, as DesenharRota.estimar gives them, to "Estimativa: 6,9 km, 14 min". */
    public static String getEstimativaFormatada(Context ctx, Serializable[] estimativa) {
        // The array must be non-null with a Long first, or this throws; estimar passes null on
        // failure, so callers check first.
        return ctx.getString(R.string.labelEstimativa, getDistanciaFormatada((Long) estimativa[0]), formataTempo(ctx, String.valueOf(estimativa[1])));
    }

    /** Seconds, as text, to "5 min" or "1 h 05 min". */
    public static String formataTempo(Context ctx, String segundos) {
        // Rounded to the nearest minute, at least 1: 20 s gives 1, 89 s gives 1, and 3900 s gives
        // 65, passed on as 1 hour and 5 minutes.
        long minutos = Math.max(1, Math.round(Double.parseDouble(segundos) / 60));
        if (minutos < 60) {
            return ctx.getString(R.string.formatoMinutos, minutos);
        }
        return ctx.getString(R.string.formatoHorasMinutos, minutos / 60, minutos % 60);
    }

    /** Seconds elapsed since a "yyyy-MM-dd HH:mm:ss" timestamp. */
    public static long calcularIntervaloTempo(String dataHora) throws ParseException {
        Date d = new SimpleDateFormat(FORMATO_SQL, BRASIL).parse(dataHora);
        // The text is read in the device's default time zone; a future moment gives a negative
        // result.
        return (System.currentTimeMillis() - d.getTime()) / 1000;
    }

    /** "yyyy-MM-dd HH:mm[:ss]" to "dd/MM/yyyy HH:mm"; other text is returned as it is. */
    public static String getDataFormatada(String dataHora) {
        try {
            // parse needs only a matching prefix, so a trailing ":ss" is accepted and ignored.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", BRASIL).parse(dataHora);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", BRASIL).format(d);
        } catch (ParseException e) {
            return dataHora;
        }
    }

    /** Reads the text written by getStrData; empty or unreadable text gives null. */
    public static Date getDateFromString(String s) {
        try {
            // Blank text returns null without parsing.
            return ehVazio(s) ? null : new SimpleDateFormat(FORMATO_SQL, BRASIL).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getStrData(Date d) {
        // Null becomes "", which getDateFromString turns back into null.
        return d == null ? "" : new SimpleDateFormat(FORMATO_SQL, BRASIL).format(d);
    }

    public static String getStrDataHora(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", BRASIL).format(d);
    }

    public static String getSQLDate(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", BRASIL).format(d);
    }

    public static String getStrTime(Date d) {
        return new SimpleDateFormat("HH:mm", BRASIL).format(d);
    }

    /** True when the stored login is a CPF: 11 digits and no '@'. */
    public static boolean getLoginCPF(Context ctx) {
        String login = ClienteSetupObj.carregar(ctx).getEmail();
        // "\\D" strips non-digits, so a punctuated "123.456.789-00" counts as a CPF.
        return login != null && !login.contains("@") && login.replaceAll("\\D", "").length() == 11;
    }

    public static boolean isMotoTaxi(Context ctx) {
        // Compared as enumData.equals(stored), so a null stored type gives false.
        return TipoBandeiraEnum.MOTO_TAXI.getData().equals(ClienteSetupObj.carregar(ctx).getTipoBandeira());
    }

    public static boolean isTaxiExecutivo(Context ctx) {
        return TipoBandeiraEnum.TAXI_EXECUTIVO.getData().equals(ClienteSetupObj.carregar(ctx).getTipoBandeira());
    }

    public static void showMessage(Context ctx, int titulo, int icone, int msg) {
        showMessage(ctx, ctx.getString(titulo), icone, ctx.getString(msg), null);
    }

    public static void showMessage(Context ctx, int titulo, int icone, int msg, ICallback callback) {
        showMessage(ctx, ctx.getString(titulo), icone, ctx.getString(msg), callback);
    }

    /** An OK dialog; the callback runs once the dialog closes, by OK or by back. */
    public static void showMessage(Context ctx, String titulo, int icone, String msg, final ICallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(titulo).setMessage(msg)
                .setPositiveButton(R.string.ok, null);
        // Zero means no icon.
        if (icone != 0) {
            builder.setIcon(icone);
        }
        if (callback != null) {
            // The dismiss listener fires for OK and for back alike, so the callback runs once per
            // dialog.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.callback(null, null);
                }
            });
        }
        builder.show();
    }

    public static void showMessageAviso(Context ctx, String msg) {
        showMessageAviso(ctx, msg, null);
    }

    public static void showMessageAviso(Context ctx, int msg) {
        showMessageAviso(ctx, ctx.getString(msg), null);
    }

    public static void showMessageAviso(Context ctx, int msg, ICallback callback) {
        showMessageAviso(ctx, ctx.getString(msg), callback);
    }

    public static void showMessageAviso(Context ctx, String msg, ICallback callback) {
        showMessage(ctx, ctx.getString(R.string.aviso), android.R.drawable.ic_dialog_alert, msg, callback);
    }

    /** Confirmation: Sim calls callbackSim, Não (or back) calls callbackNao when given. */
    public static void showMessageAviso(Context ctx, String msg, boolean simNao, final ICallback callbackSim, final ICallback callbackNao) {
        DialogInterface.OnClickListener sim = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callbackSim must not be null; only callbackNao is optional.
                callbackSim.callback(null, null);
            }
        };
        DialogInterface.OnCancelListener nao = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callbackNao != null) {
                    callbackNao.callback(null, null);
                }
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(R.string.aviso).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg).setPositiveButton(simNao ? R.string.botaoSim : R.string.ok, sim).setOnCancelListener(nao).create();
        // Set after create() and routed through cancel(), so Não and back both reach the
        // OnCancelListener and callbackNao. With simNao false the buttons read OK and cancelar
        // instead.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(simNao ? R.string.botaoNao : R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * A list of options under a title and a message. The callback always gets an Integer: the
     * index chosen, or options.length when the dialog is cancelled.
     */
    public static Dialog showMultipleOptionsDialogWithMessage(Context ctx, String titulo, String msg, final Object[] opcoes, final ICallback callback) {
        String[] textos = new String[opcoes.length];
        for (int i = 0; i < opcoes.length; i++) {
            textos[i] = String.valueOf(opcoes[i]);
        }
        TextView cabecalho = new TextView(ctx);
        // 16 dp in pixels; at density 2 that is 32 px of padding with 16 px at the bottom.
        int p = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        cabecalho.setPadding(p, p, p, p / 2);
        // Title and message share one header view, placed above the item list.
        cabecalho.setText(titulo + "\n\n" + msg);
        AlertDialog dialog = new AlertDialog.Builder(ctx).setCustomTitle(cabecalho)
                .setItems(textos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(null, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel reports opcoes.length, one past the last index, so a cancel with
                        // 3 options gives 3 and never matches a choice.
                        callback.callback(null, opcoes.length);
                    }
                }).create();
        dialog.show();
        // Returned so the caller can dismiss it from outside.
        return dialog;
    }
}
