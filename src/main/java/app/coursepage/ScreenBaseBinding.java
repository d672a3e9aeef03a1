/*
 * Holds final references to twenty-seven views of one screen for a ViewDataBinding subclass, which
 * finds them in its layout and passes them up; the views include a button, a switch, text views,
 * layouts and a progress bar. No methods act on the views. The type only fixes which views exist
 * and the order in which the subclass must supply them.
 */
package app.coursepage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public abstract class ScreenBaseBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btn;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final SwitchMaterial enabled;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatImageButton option;

  @NonNull
  public final LinearLayoutCompat plan1;

  @NonNull
  public final LinearLayoutCompat plan2;

  @NonNull
  public final LinearLayoutCompat plan3;

  @NonNull
  public final LinearLayoutCompat plan4;

  @NonNull
  public final AppCompatTextView planButtonName1;

  @NonNull
  public final AppCompatTextView planButtonName2;

  @NonNull
  public final AppCompatTextView planButtonName3;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout reminderBg1;

  @NonNull
  public final RelativeLayout reminderBg2;

  @NonNull
  public final AppCompatTextView summary;

  @NonNull
  public final LinearLayoutCompat summaryLayout;

  @NonNull
  public final AppCompatTextView tip;

  @NonNull
  public final LinearLayout tipLayout;

  @NonNull
  public final AppCompatTextView totalCart;

  /**
   * Declared as a plain TextView, unlike most text fields here, so for this field and
   * tvAttemptedPercent the subclass must cast its slot to TextView.
   */
  @NonNull
  public final TextView tvAttempted;

  @NonNull
  public final TextView tvAttemptedPercent;

  @NonNull
  public final AppCompatTextView turnover;

  @NonNull
  public final AppCompatTextView turnoverDrop;

  @NonNull
  public final AppCompatTextView turnoverPercent;

  @NonNull
  public final AppCompatTextView turnoverPercentCanceled;

  @NonNull
  public final AppCompatTextView turnoverPercentDrop;

  /**
   * Parameters follow the alphabetical order of the field names. Thirteen of them share the type
   * AppCompatTextView, so swapping two of those arguments still compiles but puts views under the
   * wrong names.
   */
  protected ScreenBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btn, AppCompatTextView description, SwitchMaterial enabled,
      AppCompatTextView name, AppCompatImageButton option, LinearLayoutCompat plan1,
      LinearLayoutCompat plan2, LinearLayoutCompat plan3, LinearLayoutCompat plan4,
      AppCompatTextView planButtonName1, AppCompatTextView planButtonName2,
      AppCompatTextView planButtonName3, ProgressBar progressBar, RelativeLayout reminderBg1,
      RelativeLayout reminderBg2, AppCompatTextView summary, LinearLayoutCompat summaryLayout,
      AppCompatTextView tip, LinearLayout tipLayout, AppCompatTextView totalCart, TextView tvAttempted,
      TextView tvAttemptedPercent, AppCompatTextView turnover, AppCompatTextView turnoverDrop,
      AppCompatTextView turnoverPercent, AppCompatTextView turnoverPercentCanceled,
      AppCompatTextView turnoverPercentDrop) {
    // _localFieldCount passes straight to ViewDataBinding. The view arguments are stored as given
    // with no null check, so the @NonNull marks rely on the subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.btn = btn;
    this.description = description;
    this.enabled = enabled;
    this.name = name;
    this.option = option;
    this.plan1 = plan1;
    this.plan2 = plan2;
    this.plan3 = plan3;
    this.plan4 = plan4;
    this.planButtonName1 = planButtonName1;
    this.planButtonName2 = planButtonName2;
    this.planButtonName3 = planButtonName3;
    this.progressBar = progressBar;
    this.reminderBg1 = reminderBg1;
    this.reminderBg2 = reminderBg2;
    this.summary = summary;
    this.summaryLayout = summaryLayout;
    this.tip = tip;
    this.tipLayout = tipLayout;
    this.totalCart = totalCart;
    this.tvAttempted = tvAttempted;
    this.tvAttemptedPercent = tvAttemptedPercent;
    this.turnover = turnover;
    this.turnoverDrop = turnoverDrop;
    this.turnoverPercent = turnoverPercent;
    this.turnoverPercentCanceled = turnoverPercentCanceled;
    this.turnoverPercentDrop = turnoverPercentDrop;
  }
}
