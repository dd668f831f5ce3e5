/*
 * List view that builds its own header with CPU and memory progress bars and their numeric labels.
 * The header is added in the constructor, so it always sits above the data rows. Gauge values come
 * in through setCpuProgress and setMemoryProgress, and each one updates its bar and its label
 * together. The label text is formatted from a string resource, and one character after the number
 * gets a dark color and an 18 dp size.
 */
package com.jb.networkprotector.function.processinfo;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import unnamed.AppUtils2;
import unnamed.DensityUtils;
import unnamed.ViewFinder;

public class ProcessInfoListView extends ListView {

    private GradientProgressBar cpuProgressBar;
    private GradientProgressBar memoryProgressBar;
    private TextView cpuText;
    private TextView memoryText;

    public ProcessInfoListView(Context context) {
        this(context, null);
    }

    public ProcessInfoListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ProcessInfoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    /**
     * All three constructors end here, so exactly one header is added per instance, and callers
     * must subtract the header count from click positions.
     */
    private void initHeader() {
        View headerView = View.inflate(getContext(), R.layout.process_info_listview_header, null);
        cpuProgressBar = (GradientProgressBar) ViewFinder.find(headerView, R.id.apb_cpu);
        cpuText = (TextView) ViewFinder.find(headerView, R.id.cpu_number);
        memoryProgressBar = (GradientProgressBar) ViewFinder.find(headerView, R.id.apb_memory);
        memoryText = (TextView) ViewFinder.find(headerView, R.id.memory_number);
        addHeaderView(headerView);
    }

    /**
     * The label is updated only when the bar was found in the header.
     */
    public void setCpuProgress(int progress) {
        if (cpuProgressBar != null) {
            cpuProgressBar.setProgress(progress);
            if (cpuText != null) {
                cpuText.setText(buildProgressText(progress));
            }
        }
    }

    /**
     * The span offset equals the digit count of the number, so it falls just after the number when
     * the formatted text begins with it. For example, 45 gives a span on index 2 to 3.
     */
    private SpannableStringBuilder buildProgressText(int progress) {
        String progressStr = String.format(AppUtils2.getString(R.string.tv_cpu_progress), progress);
        // Single-digit values get two leading spaces, which shifts the span offset below by 2. For
        // example, 7 gives 1 + 2 = 3, so the span covers index 3.
        if (progress < 10) {
            progressStr = "  " + progressStr;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(progressStr);
        int length = String.valueOf(progress).length();
        if (progress < 10) {// skip the two leading padding spaces
            length = length + 2;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF333333);
        // The color and size spans cover the same single character.
        builder.setSpan(colorSpan, length, length + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(DensityUtils.dpToPx(18));
        builder.setSpan(textSizeSpan, length, length + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    public void setMemoryProgress(int progress) {
        if (memoryProgressBar != null) {
            memoryProgressBar.setProgress(progress);
            if (memoryText != null) {
                memoryText.setText(buildProgressText(progress));
            }
        }
    }
}
