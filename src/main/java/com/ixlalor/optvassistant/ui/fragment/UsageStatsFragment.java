/*
 * Shows usage statistics as a bar chart above a list, in one of two modes chosen by the int
 * argument extra_key_usage_stats_type. onCreate makes the presenter, onCreateView finds the views
 * and reads the mode, and onActivityCreated attaches the fragment to the presenter and requests
 * data: a weekly range for mode 0 and a month for mode 1. The presenter answers through
 * onUsageStats, which hands the data to the chart and picks the list adapter. Selecting a bar then
 * fills the app list for that day, and a label click empties the list; both act on the adapter
 * that onUsageStats last chose.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.ixlalor.optvassistant.base.BasePresenter;
import com.ixlalor.optvassistant.callback.UsageStatsListener;
import com.ixlalor.optvassistant.ui.presenter.UsageStatsPresenter;
import com.ixlalor.optvassistant.utils.DateUtils;
import com.ixlalor.optvassistant.utils.OptvUtils;
import com.ixlalor.optvassistant.utils.UnitUtils;
import com.ixlalor.optvassistant.widget.UsageStatsBarChart;
import com.ixlalor.tv.call.api.bean.AppUsageStats;
import com.ixlalor.tv.call.api.bean.DateUsageStats;
import com.ixlalor.tv.call.api.bean.UsageStats;
import com.ixlalor.tv.call.api.http.ApiConfig;
import com.ixlalor.tv.call.api.transport.SslContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageStatsFragment extends Fragment implements UsageStatsListener, UsageStatsBarChart.OnBarSelectedListener, UsageStatsBarChart.OnLabelClickListener {
   private UsageStatsPresenter presenter;
   /**
    * Read from the arguments in onCreateView. 0 loads a weekly range, 1 loads a month, and any
    * other value loads nothing.
    */
   private int usageStatsType;
   private UsageStatsBarChart barChart;
   private UsageStats usageStats;
   private TextView messageView;
   private RecyclerView recyclerView;
   /**
    * Replaced on every onUsageStats result, so onBarSelected and onLabelClick always work on the
    * most recent instance.
    */
   private ListAdapter adapter;

   @Override
   public void onUsageStats(UsageStats usageStats) {
      // A null result is ignored, and the chart and list keep what they showed.
      if (usageStats != null) {
         this.usageStats = usageStats;
         this.barChart.setUsageStats(usageStats);
         // The type carried in the returned data chooses the adapter, not usageStatsType. Type 1
         // gets a per-date list that is filled at once and shows a message. Type 0 gets an app
         // list that stays empty until a bar is selected.
         int type = usageStats.getUsageStatsType();
         if (type != 0) {
            if (type == 1) {
               this.adapter = new UsageStatsFragment.DateUsageAdapter();
               this.adapter.submitList(usageStats.getDateUsageStatsList());
               this.messageView.setVisibility(View.VISIBLE);
               this.messageView.setText(2131821112);
            }
         } else {
            this.adapter = new UsageStatsFragment.AppUsageAdapter();
         }

         // Setting a fresh adapter on each result drops whatever rows the previous adapter held.
         this.recyclerView.setAdapter(this.adapter);
         this.adapter.notifyDataSetChanged();
      }

   }

   @Override
   public void onLabelClick(View view) {
      // Hides the message and clears the current list by submitting null. If no data has arrived
      // yet, it only hides the message.
      this.messageView.setVisibility(View.INVISIBLE);
      ListAdapter currentAdapter = this.adapter;
      if (currentAdapter != null) {
         currentAdapter.submitList((List)null);
      }

   }

   @Override
   public void onBarSelected(DateUsageStats dateUsageStats) {
      this.messageView.setVisibility(View.VISIBLE);
      this.messageView.setText(2131821114);
      // Copies the day's list, so sorting does not reorder the list held by the DateUsageStats.
      List<AppUsageStats> appUsageList = new ArrayList<>();
      appUsageList.addAll(dateUsageStats.getAppUsageStatsList());
      // Longest usage first
      Collections.sort(appUsageList, (first, second) -> (int) (second.getUsage() - first.getUsage()));
      // Only the app adapter takes the sorted list. While the per-date adapter is current, the
      // message text changes but the rows stay as they were.
      ListAdapter currentAdapter = this.adapter;
      if (currentAdapter instanceof UsageStatsFragment.AppUsageAdapter) {
         currentAdapter.submitList(appUsageList);
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Called once from onCreate. A subclass can override it to supply a different presenter.
    */
   protected UsageStatsPresenter createPresenter() {
      return new UsageStatsPresenter();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // onCreate has already set the presenter, and onCreateView, which runs before this callback,
      // has set usageStatsType.
      this.presenter.attachView(this);
      int type = this.usageStatsType;
      if (type != 0) {
         if (type == 1) {
            this.presenter.loadUsageStats("interval_month", -1);
         }
      } else {
         this.presenter.loadUsageStatsRange("interval_week", -2);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.presenter = this.createPresenter();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(this.getLayoutId(), container, false);
      this.barChart = (UsageStatsBarChart)view.findViewById(2131297150);
      this.barChart.setOnBarSelectedListener(this);
      this.barChart.setOnLabelClickListener(this::onLabelClick);
      this.messageView = (TextView)view.findViewById(2131296723);
      this.recyclerView = (RecyclerView)view.findViewById(2131296367);
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
      // The fragment must be created with an arguments Bundle, or this call fails. A missing key
      // reads as 0, which selects the weekly mode.
      this.usageStatsType = this.getArguments().getInt("extra_key_usage_stats_type");
      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      BasePresenter currentPresenter = this.presenter;
      if (currentPresenter != null) {
         // Clearing the field after detaching makes the null checks in onPause and onResume skip
         // the presenter from then on.
         currentPresenter.detachView();
         this.presenter = null;
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      BasePresenter currentPresenter = this.presenter;
      if (currentPresenter != null) {
         currentPresenter.onPause();
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      BasePresenter currentPresenter = this.presenter;
      if (currentPresenter != null) {
         currentPresenter.onResume();
      }

   }

   protected int getLayoutId() {
      return 2131492925;
   }

   /**
    * Lists the apps for one selected day. Each row's bar is scaled against item 0, so the list
    * must arrive sorted with the largest usage first, as onBarSelected does.
    */
   private static class AppUsageAdapter extends ListAdapter<AppUsageStats, UsageStatsFragment.AppUsageViewHolder> {
      // Never reports items as equal
      private static final DiffUtil.ItemCallback<AppUsageStats> diffCallback = new DiffUtil.ItemCallback<AppUsageStats>() {
         @Override
         public boolean areItemsTheSame(AppUsageStats oldItem, AppUsageStats newItem) {
            return false;
         }

         @Override
         public boolean areContentsTheSame(AppUsageStats oldItem, AppUsageStats newItem) {
            return false;
         }
      };

      /**
       * Both diff callbacks return false, so each submitted list replaces every row instead of
       * updating rows in place.
       */
      protected AppUsageAdapter() {
         super(diffCallback);
      }

      @Override
      public void onBindViewHolder(UsageStatsFragment.AppUsageViewHolder holder, int position) {
         // For example, usages 90, 45 and 5 give bar ratios of 1, 0.5 and about 0.06 of the full
         // track.
         holder.bindData(this.getItem(position), this.getItem(0).getUsage());
      }

      @Override
      public UsageStatsFragment.AppUsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new UsageStatsFragment.AppUsageViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492930, parent, false));
      }
   }

   private static class AppUsageViewHolder extends RecyclerView.ViewHolder {
      private View barView;
      private ImageView iconView;
      private int minBarWidth;
      private TextView nameView;
      private TextView usageView;

      public AppUsageViewHolder(View itemView) {
         super(itemView);
         this.iconView = (ImageView)itemView.findViewById(2131296365);
         this.barView = itemView.findViewById(2131296676);
         this.nameView = (TextView)itemView.findViewById(2131296360);
         this.usageView = (TextView)itemView.findViewById(2131297154);
         // Lower limit on the bar width, so very small usages still show a visible bar.
         this.minBarWidth = (int)UnitUtils.dpToPx(itemView.getContext(), 8.0F);
      }

      private void bindData(AppUsageStats appUsageStats, long maxUsage) {
         // The app icon is served by the TV
         String iconUrl = new StringBuilder()
               .append(SslContextHolder.enabled ? ApiConfig.buildHttpsUrl() : ApiConfig.buildHttpUrl())
               .append("/icon/").append(appUsageStats.getPackageName()).toString();
         // The URL is the https or http base from ApiConfig, chosen by SslContextHolder.enabled,
         // followed by /icon/ and the package name. Glide sends a devicemac header holding
         // OptvUtils.getP2pUuid as hex, and getHeaders rebuilds that map on every call.
         GlideUrl glideUrl = new GlideUrl(iconUrl, new Headers() {
            @Override
            public Map<String, String> getHeaders() {
               Map<String, String> headers = new HashMap<>();
               headers.put("devicemac", OptvUtils.bytesToHex(OptvUtils.getP2pUuid()));
               return headers;
            }
         });
         Glide.with(this.iconView).load(glideUrl).into(this.iconView);
         // Bar width is proportional to the largest usage in the list
         int barWidth = (int)((float)appUsageStats.getUsage() / (float)maxUsage * UnitUtils.dpToPx(this.barView.getContext(), 184.0F));
         // With a 184 dp track at density 2 (368 px), usage 5 of a maximum of 90 gives 20 px,
         // which is above the 16 px minimum. Usage 1 gives 4 px and is raised to 16 px. A zero
         // usage against a zero maximum gives NaN, which casts to 0 and also falls back to the
         // minimum.
         int width = barWidth;
         if (barWidth < this.minBarWidth) {
            width = this.minBarWidth;
         }

         // The bar view's parent must be a ConstraintLayout, or this cast fails.
         ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.barView.getLayoutParams();
         layoutParams.width = width;
         this.barView.setLayoutParams(layoutParams);
         this.nameView.setText(appUsageStats.getLabel());
         this.usageView.setText(UnitUtils.formatDuration(appUsageStats.getUsage()));
      }
   }

   /**
    * Shows one row per date with its total usage. onUsageStats fills it straight away for type 1
    * data.
    */
   private static class DateUsageAdapter extends ListAdapter<DateUsageStats, UsageStatsFragment.DateViewHolder> {
      // Never reports items as equal
      private static final DiffUtil.ItemCallback<DateUsageStats> diffCallback = new DiffUtil.ItemCallback<DateUsageStats>() {
         @Override
         public boolean areItemsTheSame(DateUsageStats oldItem, DateUsageStats newItem) {
            return false;
         }

         @Override
         public boolean areContentsTheSame(DateUsageStats oldItem, DateUsageStats newItem) {
            return false;
         }
      };

      protected DateUsageAdapter() {
         super(diffCallback);
      }

      @Override
      public void onBindViewHolder(UsageStatsFragment.DateViewHolder holder, int position) {
         holder.bindData(this.getItem(position));
      }

      @Override
      public UsageStatsFragment.DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new UsageStatsFragment.DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492929, parent, false));
      }
   }

   private static class DateViewHolder extends RecyclerView.ViewHolder {
      private TextView dateView;
      private TextView totalView;

      public DateViewHolder(View itemView) {
         super(itemView);
         this.dateView = (TextView)itemView.findViewById(2131296489);
         this.totalView = (TextView)itemView.findViewById(2131297153);
      }

      private void bindData(DateUsageStats dateUsageStats) {
         this.dateView.setText(DateUtils.formatDayMonth(dateUsageStats.getDate()));
         this.totalView.setText(UnitUtils.formatDuration(dateUsageStats.getTotalUsage()));
      }
   }
}
