/*
 * Handles a tap on a row's annul button by asking for confirmation first. It keeps the adapter and
 * the row position so the confirm handler can act on that row.
 */
package adapter;

import android.app.AlertDialog;
import android.view.View;

final class AnnulClickListener implements View.OnClickListener
{
   final InvoiceAdapter adapter;
    final int position;
    AnnulClickListener(InvoiceAdapter adaptador, int pos)
        {
            adapter = adaptador;
            position = pos;
        }
        @Override
        public void onClick(View v)
        {

            // Only SI goes on to annul; NO just closes the dialog.
            new AlertDialog.Builder(InvoiceAdapter.context)
                    .setMessage("Esta Seguro que desea Anular la Factura?")
                    .setCancelable(false)
                    .setPositiveButton("SI", new AnnulConfirmListener(this))
                    .setNegativeButton("NO", null)
                    .show();

        }
}
