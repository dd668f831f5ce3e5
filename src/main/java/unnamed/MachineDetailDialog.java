/*
 * Dialog that shows one device's details with an editable note, acting as the view half of a
 * presenter pair. It forwards showMachine, showRecord, reset and detach to its
 * MachineDetailPresenter, which fills the fields through the setters here. The cancel and save
 * buttons dismiss the dialog and record in result which one was pressed. Save also asks the
 * presenter to save and reports an analytics event when the note was edited, while detach removes
 * the note watcher.
 */
package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.MachineBean.MachineType;
import unnamed.MachineContract.MachinePresenter;
import unnamed.MachineContract.MachineView;

public class MachineDetailDialog extends BaseDialog implements MachineView
{
    private TextView deviceText;   

    private TextView brandText;

    private TextView ipText;

    private TextView macText;

    private TextView firstScanText;

    private TextView lastScanText;

    private TextView cancelButton;

    private TextView saveButton;

    private EditText noteEdit;

    /**
     * Shared by both buttons; isFastClick is asked with the view id before acting, and a click it
     * flags is ignored.
     */
    private ClickDebouncer clickGuard = new ClickDebouncer();

    /**
     * This flag is set by any edit to the note. The setText from setNoteName does not count, as
     * setNoteName clears it again, and reset() also clears it.
     */
    private boolean noteChanged = false;

    /**
     * -1 until a button is pressed, 1 after cancel and 2 after save; reset puts it back to -1.
     */
    private int result = -1;

    private MachinePresenter presenter;

    /**
     * afterTextChanged runs for every change to the EditText, including a programmatic setText,
     * which is why setNoteName clears the flag afterwards.
     */
    private TextWatcher noteWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            noteChanged = true;
        }
    };

    public MachineDetailDialog(Activity activity)
    {
        super(activity);
        // initViews must run before bindListeners, which dereferences the buttons and the note
        // field it assigns.
        initViews();
        bindListeners();
        presenter = new MachineDetailPresenter(this);
    }

    /** Function name:showMachine <br>
    * Function description:显示机器信息 <br> 
    *  
    *@param machine <br> 
    */
    public void showMachine(MachineBean machine)
    {
        if (presenter != null)
        {
            presenter.showMachine(machine);
        }
    }

    /** Function name:showRecord <br>
    * Function description:显示历史信息 <br> 
    *  
    *@param record <br> 
    */
    public void showRecord(SpyRecordBean record)
    {
        if (presenter != null)
        {
            presenter.showRecord(record);
        }
    }

    /**
     * After this the note field no longer updates noteChanged.
     */
    public void detach()
    {
        if (presenter != null)
        {
            presenter.detach();
        }
        if (noteEdit != null && noteWatcher != null)
        {
            noteEdit.removeTextChangedListener(noteWatcher);
        }
    }

    public void reset()
    {
        if (presenter != null)
        {
            presenter.reset();
        }
        // Clears local state as well as the presenter's, so a reused dialog starts with no result
        // and no edit.
        result = -1;
        noteChanged = false;
    }

    private void initViews()
    {
        View layout = LayoutInflater.from(TheApplication.getAppContext()).inflate(
            R.layout.dialog_machine_dital, null);
        deviceText = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_device);
        brandText = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_brand);
        ipText = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_ip);
        macText = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_mac);
        firstScanText = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_scan_firsttime);
        lastScanText = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_scan_lasttime);
        cancelButton = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_cancel);
        saveButton = (TextView) ViewFinder.find(layout ,R.id.dialog_machine_dital_save);
        noteEdit = (EditText) ViewFinder.find(layout ,R.id.dialog_machine_dital_notename);

        // The dialog width is the screen width minus 48 dp, converted through DensityUtils.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(48.0F);
        setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void bindListeners()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickGuard.isFastClick(v.getId()))
                {
                    return;
                }
                // 1 marks cancel for getResult.
                result = 1;
                dismiss();
            }
        });

        noteEdit.addTextChangedListener(noteWatcher);

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickGuard.isFastClick(v.getId()))
                {
                    return;
                }
                result = 2;
                dismiss();
                saveNote();
            }
        });

    }

    private void saveNote()
    {
        presenter.save();
        // True only if the user edited the note after the last setNoteName or reset.
        if (noteChanged)
        {
            Analytics2.reportEvent("c000_cadge_opt");
        }
    }

    @Override
    public void setMachineType(MachineType type)
    {

    }

    @Override
    public void setNoteName(String noteName)
    {
        if (noteEdit != null)
        {
            // setText fires the watcher synchronously, so the flag has to be cleared after it, not
            // before.
            noteEdit.setText(noteName);
            noteChanged = false;
        }
    }

    @Override
    public void setDevice(String device)
    {
        if (deviceText != null)
        {
            deviceText.setText(device);
        }
    }

    @Override
    public void setBrand(String brand)
    {
        if (brandText != null)
        {
            brandText.setText(brand);
        }
    }

    @Override
    public void setIp(String ip)
    {
        if (ipText != null)
        {
            ipText.setText(ip);
        }
    }

    @Override
    public void setMac(String mac)
    {
        if (macText != null)
        {
            macText.setText(mac);
        }
    }

    @Override
    public void setFirstScanTime(String firstScanTime)
    {
        if (firstScanText != null)
        {
            firstScanText.setText(firstScanTime);
        }
    }

    @Override
    public void setLastScanTime(String lastScanTime)
    {
        if (lastScanText != null)
        {
            lastScanText.setText(lastScanTime);
        }
    }

    @Override
    public void onShowProgress()
    {

    }

    @Override
    public void onShowDone()
    {

    }

    @Override
    public void onShowError()
    {

    }

    @Override
    public String getNoteName()
    {
        // Returns an empty string when there is no note field.
        return noteEdit != null ? noteEdit.getText().toString() : "";
    }

    public int getResult()
    {
        return result;
    }
}
