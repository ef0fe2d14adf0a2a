package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import model.MomentItem;

import cn.telrirex.magicBeauty.GrqMainActivity;
import cn.telrirex.magicBeauty.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Binds MomentItem rows into one inflated layout that holds four alternative sections. The value of
 * getType() picks which section is visible. The row id, day and month come from getPyqId(),
 * getDay() and getMonth().
 */
public class GrqAdapter extends RecyclerView.Adapter<GrqAdapter.GrqViewHolder>{

    private Context context;
    private RecyclerView recyclerView;
    private ArrayList<MomentItem> items ;


    public GrqAdapter(Context context, RecyclerView recyclerView, ArrayList<MomentItem> items) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = items;
    }
    /**
     * Holds the views of all four sections, looked up once per inflated row, so binding only
     * switches visibility and fills in content.
     */
    public static class GrqViewHolder extends RecyclerView.ViewHolder {
        public TextView idText;//getPyqId
        public TextView dayText;// getDay
        public TextView monthText;//getMonth
        //一条朋友圈
        public LinearLayout textLayout;
        public  TextView textContent;//getText
        //两条朋友圈
        public LinearLayout imageTextLayout;
        public  TextView imageTextContent;//getText
        public ImageView imageTextPicture;//getPictureHref
        //三条朋友圈
        public LinearLayout imageUrlLayout;
        public  TextView imageUrlText;//getWebText
        public ImageView imageUrlPicture;//getWebPicture
        //四条朋友圈
        public LinearLayout imageUrlTitleLayout;
        public  TextView imageUrlTitleText;//getText
        public  TextView imageUrlContent;//getWebText
        public ImageView imageUrlTitlePicture;//getWebPicture
        public GrqViewHolder(@NonNull View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.grq_id) ;
            dayText = itemView.findViewById(R.id.grq_time_day) ;
            monthText = itemView.findViewById(R.id.grq_time_mouth) ;
            textContent = itemView.findViewById(R.id.grq_text_text) ;
            imageTextContent = itemView.findViewById(R.id.grq_img_text_text) ;
            imageUrlText = itemView.findViewById(R.id.grq_imgAndtext_url_text) ;
            imageUrlTitleText = itemView.findViewById(R.id.grq_imgAndtextAndtext_url_titletext) ;
            imageUrlContent = itemView.findViewById(R.id.grq_imgAndtextAndtext_url_text) ;
            imageTextPicture = itemView.findViewById(R.id.grq_img_text_picture) ;
            imageUrlPicture  = itemView.findViewById(R.id.grq_imgAndtext_url_picture) ;
            imageUrlTitlePicture = itemView.findViewById(R.id.grq_imgAndtextAndtext_url_picture) ;
            textLayout = itemView.findViewById(R.id.grq_text) ;
            imageTextLayout= itemView.findViewById(R.id.grq_img_text) ;
            imageUrlLayout = itemView.findViewById(R.id.grq_imgAndtext_url) ;
            imageUrlTitleLayout = itemView.findViewById(R.id.grq_imgAndtextAndtext_url) ;


        }
    }

    /**
     * Static entry point shared by all four section listeners; it forwards to openDetail for
     * whatever row the holder currently shows.
     */
    public static void dispatchItemClick(GrqAdapter adapter, GrqViewHolder holder) {
        adapter.openDetail(holder);
    }

    /**
     * The id is read back from the text in idText, so it is whatever onBindViewHolder last wrote
     * there (the String form of getPyqId()). It is passed on as a String extra under "grq_id".
     */
    private void openDetail(GrqViewHolder holder) {
        String id = holder.idText.getText().toString();
        Intent intent = new Intent(context, GrqMainActivity.class);
        intent.putExtra("grq_id", id);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull GrqViewHolder holder, int position) {
        // Header fields are set for every row before the section choice, so they are refreshed
        // even when no section branch runs.
        MomentItem item = items.get(position);
        holder.dayText.setText(String.valueOf(item.getDay()));
        holder.monthText.setText(String.valueOf(item.getMonth())+"月");
        holder.idText.setText(String.valueOf(item.getPyqId()));
        // Each branch makes exactly one section VISIBLE and the other three GONE. When getType()
        // is outside 1 to 4 no branch runs, and a recycled view keeps the visibilities and content
        // from its previous row.
        if (item.getType() == 1) {
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.imageTextLayout.setVisibility(View.GONE);
            holder.imageUrlLayout.setVisibility(View.GONE);
            holder.imageUrlTitleLayout.setVisibility(View.GONE);
            holder.textContent.setText(String.valueOf(item.getText()));
        }
        else if (item.getType() == 2) {
            System.out.println("第二条朋友圈");
            holder.textLayout.setVisibility(View.GONE);
            holder.imageTextLayout.setVisibility(View.VISIBLE);
            holder.imageUrlLayout.setVisibility(View.GONE);
            holder.imageUrlTitleLayout.setVisibility(View.GONE);
            holder.imageTextContent.setText(String.valueOf(item.getText()));
            // The text is set before the image request, so the row shows its text before the
            // bitmap arrives. The request is bound to the ImageView, so binding the holder again
            // cancels it. Section 2 loads getPictureHref(), while sections 3 and 4 load getWebPicture().
            Glide
                    .with(this.context)
                    .asBitmap()
                    .load(String.valueOf(item.getPictureHref()))
                    .into(holder.imageTextPicture);
        }
        else if (item.getType() == 3) {
            System.out.println("第三条朋友圈");
            holder.textLayout.setVisibility(View.GONE);
            holder.imageTextLayout.setVisibility(View.GONE);
            holder.imageUrlLayout.setVisibility(View.VISIBLE);
            holder.imageUrlTitleLayout.setVisibility(View.GONE);
            // Section 3 shows getWebText() alone, without the getText() value used by sections 1, 2
            // and 4.
            holder.imageUrlText.setText(String.valueOf(item.getWebText()));
            Glide
                    .with(this.context)
                    .asBitmap()
                    .load(String.valueOf(item.getWebPicture()))
                    .into(holder.imageUrlPicture);


        }
        else if (item.getType() == 4) {
            System.out.println("第四条朋友圈");
            holder.textLayout.setVisibility(View.GONE);
            holder.imageTextLayout.setVisibility(View.GONE);
            holder.imageUrlLayout.setVisibility(View.GONE);
            holder.imageUrlTitleLayout.setVisibility(View.VISIBLE);
            // Section 4 is the only one that shows two texts: getText() as the title and
            // getWebText() below it.
            holder.imageUrlTitleText.setText(String.valueOf(item.getText()));
            holder.imageUrlContent.setText(String.valueOf(item.getWebText()));
            Glide
                    .with(this.context)
                    .asBitmap()
                    .load(String.valueOf(item.getWebPicture()))
                    .into(holder.imageUrlTitlePicture);


        }

    }

    @NonNull
    @Override
    public GrqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.include_recycler_grq, parent,false);
        GrqViewHolder holder= new GrqViewHolder(view);
        // Listeners are attached once per created holder rather than on every bind. Because they
        // read the holder's text when clicked, a recycled holder opens the row it currently shows.
        holder.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(GrqAdapter.this, holder);
            }
        });
        holder.imageTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(GrqAdapter.this, holder);
            }
        });
        holder.imageUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(GrqAdapter.this, holder);
            }
        });
        holder.imageUrlTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(GrqAdapter.this, holder);
            }
        });
        return holder;    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
