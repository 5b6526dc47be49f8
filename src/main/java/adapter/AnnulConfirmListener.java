/*
 * When the user confirms, annuls the row's invoice through the adapter, sets the in-memory receipt
 * to state N so the annulled icon shows, and rebinds the list.
 */
package adapter;

import android.content.DialogInterface;

final class AnnulConfirmListener implements DialogInterface.OnClickListener
{
   final AnnulClickListener listener;
    AnnulConfirmListener(AnnulClickListener listener)
    {
        this.listener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        String idfactura = InvoiceAdapter.invoices.get(listener.position).getInvoiceId();
        listener.adapter.annulInvoice(idfactura,listener.position);
        InvoiceAdapter.invoices.get(listener.position).setState("N");
        listener.adapter.refreshList();
    }
}
