/*
 * List adapter that shows discovered MachineBean devices with a display name, an IP and two toggle
 * marks, stranger and known. The marks are stored in the bean's markFamiliar value: 0 none, 1
 * known, 2 stranger. Tapping a mark flips the value on the bean and repaints both marks at once.
 * It then passes the bean to the scan presenter if one is set, otherwise to the protect presenter.
 * Rows are recycled through a holder in the view tag, and the click handlers are replaced on every
 * bind.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.ArrayList;

public class NetworkAdapter extends BaseAdapter {

    private ArrayList<MachineBean> items;
    private final String logTag = "RubNetworkAdapter";
    /**
     * Checked first on each mark tap; when it is set, actionListener is not called.
     */
    private ScanContract.ScanPresenter selectListener;
    private ProtectContract.ProtectPresenter actionListener;
    /**
     * Defaults to true; when false, names are drawn in the IP text's color.
     */
    private boolean highlightEnabled = true;

    /**
     * Starts with an empty list of its own, so getCount is 0 until the list from getItems() is
     * filled.
     */
    public NetworkAdapter() {
        items = new ArrayList<MachineBean>();
    }

    public NetworkAdapter(ArrayList<MachineBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkViewHolder viewHolder;
        Context context = parent.getContext();
        // Inflation happens only for a new row; a recycled row supplies its holder from the tag.
        if (convertView == null && context != null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rubnetwork_machine, null, false);
            viewHolder = new NetworkViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NetworkViewHolder) convertView.getTag();
        }
        final MachineBean machine = items.get(position);
        final NetworkViewHolder finalHolder = viewHolder;

        if (!highlightEnabled) {
            // Copies the IP label's current color, so the name matches it instead of keeping its
            // own color.
            viewHolder.nameText.setTextColor(viewHolder.ipText.getCurrentTextColor());
        }

        viewHolder.ipText.setText(machine.getIp());

        String noteName = machine.getNoteName();
        String netBiosFirstName = machine.getNetBiosFirstName();
        String netBiosNextName = machine.getNetBiosNextName();
        // A blank NetBIOS name or the literal "*SMBSERVER" counts as no name.
        boolean hasFirstName = !TextUtils.isEmpty(netBiosFirstName) && !netBiosFirstName.equals("*SMBSERVER");
        boolean hasNextName = !TextUtils.isEmpty(netBiosNextName) && !netBiosNextName.equals("*SMBSERVER");

        // Without a note, the label is the first NetBIOS name, then the next one, then the machine
        // name. With a note, it is the note plus the same choice in parentheses, falling back to
        // the brand. For example, note "Den" and first name "NAS1" give "Den ( NAS1 )".
        if (TextUtils.isEmpty(noteName)) {
            if (hasFirstName) {
                viewHolder.nameText.setText(netBiosFirstName);
            } else if (hasNextName) {
                viewHolder.nameText.setText(netBiosNextName);
            } else {
                viewHolder.nameText.setText(machine.getMachineName());
            }
        } else {
            if (hasFirstName) {
                viewHolder.nameText.setText(noteName + " ( " + netBiosFirstName + " )");
            } else if (hasNextName) {
                viewHolder.nameText.setText(noteName + " ( " + netBiosNextName + " )");
            } else {
                viewHolder.nameText.setText(noteName + " ( " + machine.getBrand() + " )");
            }
        }

        // Repaints both marks for the current value, since a recycled row may still show another
        // device's state; unknown values draw as 0.
        switch (machine.getMarkFamiliar()) {
            case 2://stranger
                viewHolder.strangerIcon.setImageResource(R.drawable.machine_mark_light_blacklist);
                viewHolder.strangerText.setTextColor(0xFF333333);//black
                viewHolder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
                viewHolder.familiarText.setTextColor(0xFFBBBBBB);//gray
                break;
            case 1://know
                viewHolder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
                viewHolder.strangerText.setTextColor(0xFFBBBBBB);//gray
                viewHolder.familiarIcon.setImageResource(R.drawable.machine_mark_light_know);
                viewHolder.familiarText.setTextColor(0xFF4E86EA);//blue
                break;
            case 0://none
            default:
                viewHolder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
                viewHolder.strangerText.setTextColor(0xFFBBBBBB);//gray
                viewHolder.familiarText.setTextColor(0xFFBBBBBB);//gray
                viewHolder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
                break;
        }

        // Captures this row's bean and holder as finals, so the handler set here acts on the
        // device now shown, not one the view showed before.
        viewHolder.strangerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an active stranger mark clears it to 0; from 0 or 1 it becomes 2 and the
                // known mark is greyed.
                if (machine.getMarkFamiliar() == 2) {//already blacklist
                    machine.setMarkFamiliar(0);
                    finalHolder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
                    finalHolder.strangerText.setTextColor(0xFFBBBBBB);
                } else {//white or none
                    machine.setMarkFamiliar(2);
                    finalHolder.strangerIcon.setImageResource(R.drawable.machine_mark_light_blacklist);
                    finalHolder.strangerText.setTextColor(0xFF333333);//black
                    finalHolder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
                    finalHolder.familiarText.setTextColor(0xFFBBBBBB);//gray
                }
                // At most one presenter is told, and the bean is passed after its value has
                // changed.
                if (selectListener != null) {
                    selectListener.onRecordFound(machine);
                } else if (actionListener != null) {
                    actionListener.addRecord(machine);
                }
            }
        });

        viewHolder.familiarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the stranger toggle: 1 goes back to 0, while 0 or 2 becomes 1 and the
                // stranger mark is greyed.
                if (machine.getMarkFamiliar() == 1) {
                    machine.setMarkFamiliar(0);
                    finalHolder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
                    finalHolder.familiarText.setTextColor(0xFFBBBBBB);//gray
                } else {
                    machine.setMarkFamiliar(1);
                    finalHolder.familiarIcon.setImageResource(R.drawable.machine_mark_light_know);
                    finalHolder.familiarText.setTextColor(0xFF4E86EA);//Blue
                    finalHolder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
                    finalHolder.strangerText.setTextColor(0xFFBBBBBB);//gray
                }
                if (selectListener != null) {
                    selectListener.onRecordFound(machine);
                } else if (actionListener != null) {
                    actionListener.addRecord(machine);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the live list, so changes made through it affect what getView binds.
     */
    public ArrayList<MachineBean> getItems() {
        return items;
    }

    public void setSelectListener(ScanContract.ScanPresenter selectListener) {
        this.selectListener = selectListener;
    }

    public void setActionListener(ProtectContract.ProtectPresenter actionListener) {
        this.actionListener = actionListener;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * Holder filled once per inflated row with findViewById, so binding avoids repeated lookups.
     */
    class NetworkViewHolder {
        public TextView nameText;
        public TextView ipText;
        public ImageView familiarIcon;//know
        public TextView familiarText;
        public ImageView strangerIcon;//stranger
        public TextView strangerText;
        public View strangerView;//stranger
        public View familiarView;//know

        NetworkViewHolder(View root) {
            nameText = (TextView) root.findViewById(R.id.item_rubnetwork_machine_name);
            ipText = (TextView) root.findViewById(R.id.item_rubnetwork_machine_ip);//ip

            familiarIcon = (ImageView)root.findViewById(R.id.item_rubnetwork_machine_familiar);
            familiarText = (TextView)root.findViewById(R.id.item_rubnetwork_machine_familiar_text);
            strangerIcon = (ImageView)root.findViewById(R.id.item_rubnetwork_machine_stranger);
            strangerText = (TextView)root.findViewById(R.id.item_rubnetwork_machine_stranger_text);

            strangerView = root.findViewById(R.id.item_rubnetwork_machine_stranger_view);
            familiarView = root.findViewById(R.id.item_rubnetwork_machine_familiar_view);
        }
    }

}
