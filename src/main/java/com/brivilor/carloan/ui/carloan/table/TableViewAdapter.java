/*
 * Shows rows of seven text columns in a RecyclerView and makes each column as wide as its widest
 * text in any row, so every row lines up like a table. On the first bind, the holder being bound
 * is used as a scratch view: each row's texts are set and measured in turn, and the largest width
 * per column is kept in the width fields. Every bind then colours the row, sets that position's
 * own texts and applies the stored widths plus 40 px. Position 0 gets a header background and the
 * other rows alternate between two backgrounds.
 */
package com.brivilor.carloan.ui.carloan.table;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivilor.carloan.R;

import java.util.List;

public class TableViewAdapter extends RecyclerView.Adapter {

    /**
     * Rows read by position; the one at index 0 is drawn as the header.
     */
    private final List<DataRowModel> dataList;
    /**
     * Turns true after the first bind has measured every row, so the width fields are computed
     * once per adapter; rows added to the list later are not measured and cannot widen a column.
     */
    boolean init = false;
    /**
     * Running maximum measured text width, in pixels, for columns one to seven; each starts at 0
     * and only grows during the measuring pass.
     */
    int width1 = 0;
    int width2 = 0;
    int width3 = 0;
    int width4 = 0;
    int width5 = 0;
    int width6 = 0;
    int width7 = 0;

    public TableViewAdapter(List<DataRowModel> dataList) {
        this.dataList = dataList;
    }

    /**
     * Looks up the seven column TextViews once per inflated row, so binding does not search the
     * view tree again.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView txtCol1;
        TextView txtCol2;
        TextView txtCol3;
        TextView txtCol4;
        TextView txtCol5;
        TextView txtCol6;
        TextView txtCol7;

        RowViewHolder(final View rowView) {
            super(rowView);
            this.txtCol1 = rowView.findViewById(R.id.txtCol1);
            this.txtCol2 = rowView.findViewById(R.id.txtCol2);
            this.txtCol3 = rowView.findViewById(R.id.txtCol3);
            this.txtCol4 = rowView.findViewById(R.id.txtCol4);
            this.txtCol5 = rowView.findViewById(R.id.txtCol5);
            this.txtCol6 = rowView.findViewById(R.id.txtCol6);
            this.txtCol7 = rowView.findViewById(R.id.txtCol7);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the item's root are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_carloan_result_table_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns RowViewHolder.
        final RowViewHolder rowViewHolder = (RowViewHolder) holder;
        final int adapterPosition = rowViewHolder.getAdapterPosition();
        DataRowModel rowModel = this.dataList.get(adapterPosition);
        /**
         * init = true run once to measure the longest text width in each colume
         */
        if (!init) {
            // Runs over every row, not just the visible ones, so the cost grows with the list size
            // but is paid once. The texts set here are scratch values that are replaced further
            // down by this position's own row.
            for(int i=0; i < getItemCount(); i++) {
                DataRowModel measureModel = this.dataList.get(i);
                rowViewHolder.txtCol1.setText(measureModel.col1);
                rowViewHolder.txtCol2.setText(measureModel.col2);
                rowViewHolder.txtCol3.setText(measureModel.col3);
                rowViewHolder.txtCol4.setText(measureModel.col4);
                rowViewHolder.txtCol5.setText(measureModel.col5);
                rowViewHolder.txtCol6.setText(measureModel.col6);
                rowViewHolder.txtCol7.setText(measureModel.col7);
                //width 1
                rowViewHolder.txtCol1.measure(0,0);
                // measure(0,0) passes an UNSPECIFIED spec of size 0 for both dimensions, so
                // getMeasuredWidth gives the text's unconstrained width. Only a larger value
                // replaces the stored maximum; the same pattern repeats for columns two to seven.
                if (rowViewHolder.txtCol1.getMeasuredWidth() > width1) {
                    width1 = rowViewHolder.txtCol1.getMeasuredWidth();
                }
                //width 2
                rowViewHolder.txtCol2.measure(0,0);
                if (rowViewHolder.txtCol2.getMeasuredWidth() > width2) {
                    width2 = rowViewHolder.txtCol2.getMeasuredWidth();
                }
                //width 3
                rowViewHolder.txtCol3.measure(0,0);
                if (rowViewHolder.txtCol3.getMeasuredWidth() > width3) {
                    width3 = rowViewHolder.txtCol3.getMeasuredWidth();
                }
                //width 4
                rowViewHolder.txtCol4.measure(0,0);
                if (rowViewHolder.txtCol4.getMeasuredWidth() > width4) {
                    width4 = rowViewHolder.txtCol4.getMeasuredWidth();
                }
                //width 5
                rowViewHolder.txtCol5.measure(0,0);
                if (rowViewHolder.txtCol5.getMeasuredWidth() > width5) {
                    width5 = rowViewHolder.txtCol5.getMeasuredWidth();
                }
                //width 6
                rowViewHolder.txtCol6.measure(0,0);
                if (rowViewHolder.txtCol6.getMeasuredWidth() > width6) {
                    width6 = rowViewHolder.txtCol6.getMeasuredWidth();
                }
                //width 7
                rowViewHolder.txtCol7.measure(0,0);
                if (rowViewHolder.txtCol7.getMeasuredWidth() > width7) {
                    width7 = rowViewHolder.txtCol7.getMeasuredWidth();
                }
            }
            // Set only after the whole loop, so a later bind of any holder skips measuring and
            // reuses the stored widths.
            init = true;
        }
        /**
         * Adding alternate color to each row
         */
        if (adapterPosition == 0) {
            rowViewHolder.txtCol1.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtCol2.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtCol3.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtCol4.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtCol5.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtCol6.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtCol7.setBackgroundResource(R.drawable.table_header_cell_bg);
        } else if(adapterPosition % 2 == 0) {
            rowViewHolder.txtCol1.setBackgroundResource(R.drawable.table_content_cell_bg1);
            rowViewHolder.txtCol2.setBackgroundResource(R.drawable.table_content_cell_bg1);
            rowViewHolder.txtCol3.setBackgroundResource(R.drawable.table_content_cell_bg1);
            rowViewHolder.txtCol4.setBackgroundResource(R.drawable.table_content_cell_bg1);
            rowViewHolder.txtCol5.setBackgroundResource(R.drawable.table_content_cell_bg1);
            rowViewHolder.txtCol6.setBackgroundResource(R.drawable.table_content_cell_bg1);
            rowViewHolder.txtCol7.setBackgroundResource(R.drawable.table_content_cell_bg1);
        } else {
            rowViewHolder.txtCol1.setBackgroundResource(R.drawable.table_content_cell_bg2);
            rowViewHolder.txtCol2.setBackgroundResource(R.drawable.table_content_cell_bg2);
            rowViewHolder.txtCol3.setBackgroundResource(R.drawable.table_content_cell_bg2);
            rowViewHolder.txtCol4.setBackgroundResource(R.drawable.table_content_cell_bg2);
            rowViewHolder.txtCol5.setBackgroundResource(R.drawable.table_content_cell_bg2);
            rowViewHolder.txtCol6.setBackgroundResource(R.drawable.table_content_cell_bg2);
            rowViewHolder.txtCol7.setBackgroundResource(R.drawable.table_content_cell_bg2);
        }
        // Must come after the measuring pass, which left the last row's texts in this holder.
        rowViewHolder.txtCol1.setText(rowModel.col1);
        rowViewHolder.txtCol2.setText(rowModel.col2);
        rowViewHolder.txtCol3.setText(rowModel.col3);
        rowViewHolder.txtCol4.setText(rowModel.col4);
        rowViewHolder.txtCol5.setText(rowModel.col5);
        rowViewHolder.txtCol6.setText(rowModel.col6);
        rowViewHolder.txtCol7.setText(rowModel.col7);
        /**
         * Set width to all column using the width measured above, 40px for padding purpose
         */
        rowViewHolder.txtCol1.setWidth(width1 + 40);
        // For example, if the widest column-two text measured 120 px, every column-two cell,
        // header included, is set to 160 px. This applies to each column alike.
        rowViewHolder.txtCol2.setWidth(width2 + 40);
        rowViewHolder.txtCol3.setWidth(width3 + 40);
        rowViewHolder.txtCol4.setWidth(width4 + 40);
        rowViewHolder.txtCol5.setWidth(width5 + 40);
        rowViewHolder.txtCol6.setWidth(width6 + 40);
        rowViewHolder.txtCol7.setWidth(width7 + 40);
    }

    @Override
    public int getItemCount() {
        // Also bounds the measuring loop, which reads every index up to this size.
        return this.dataList.size();
    }
}
