/*
 * Turns community layout ids into their binding classes for the data-binding library, and the
 * layouts' root tags back into ids. getDataBinder first checks that the root's tag is
 * "layout/<entry name>_0" for the given id, then builds the matching binding from that root.
 * getLayoutId maps the same tag strings back to layout ids. Roots spread over several views and BR
 * ids are not mapped here and always return null.
 */
package com.community;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.community.databinding.MessageItemBinding;
import app.databinding.AudioPlayerBinding;
import app.databinding.BlockUserBinding;
import app.databinding.ChannelOnboardingBinding;
import app.databinding.MembersBinding;
import app.databinding.MessageSuggestionsBinding;
import app.databinding.ReactionsDialogBinding;
import app.databinding.RecentFilesBinding;
import bindings.ChooseAttachmentBinding;
import com.mathongo.courses.R;

/**
 * The community module's mapper: the community layouts that screens inflate through
 * DataBindingUtil, each to its binding. The community bindings are added here as they come in.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A root inflated from the layout carries a tag such as "layout/item_message_0" for
    // R.layout.item_message; a missing or different tag returns null, so no binding is built over
    // a view from another layout.
    Object tag = view.getTag();
    if (tag == null || !tag.equals("layout/" + view.getResources().getResourceEntryName(layoutId) + "_0")) {
      return null;
    }
    // Each listed layout id builds its own binding over the same root view; any other id falls
    // through to null.
    if (layoutId == R.layout.item_message) return new MessageItemBinding(component, view);
    if (layoutId == R.layout.dialog_choose_attachment) return new ChooseAttachmentBinding(component, view);
    if (layoutId == R.layout.dialog_play_audio) return new AudioPlayerBinding(component, view);
    if (layoutId == R.layout.dialog_message_suggestions) return new MessageSuggestionsBinding(component, view);
    if (layoutId == R.layout.fragment_block_user_bottom_sheet) return new BlockUserBinding(component, view);
    if (layoutId == R.layout.fragment_channels_onboarding) return new ChannelOnboardingBinding(component, view);
    if (layoutId == R.layout.fragment_members) return new MembersBinding(component, view);
    if (layoutId == R.layout.dialog_all_reactions) return new ReactionsDialogBinding(component, view);
    if (layoutId == R.layout.fragment_recent_files) return new RecentFilesBinding(component, view);
    return null;
  }

  /**
   * Every call returns null, whatever the layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // String.valueOf turns a null tag into "null", which matches no case, so a null tag returns 0
    // instead of throwing.
    switch (String.valueOf(tag)) {
      case "layout/item_message_0": return R.layout.item_message;
      case "layout/dialog_choose_attachment_0": return R.layout.dialog_choose_attachment;
      case "layout/dialog_play_audio_0": return R.layout.dialog_play_audio;
      case "layout/dialog_message_suggestions_0": return R.layout.dialog_message_suggestions;
      case "layout/fragment_block_user_bottom_sheet_0": return R.layout.fragment_block_user_bottom_sheet;
      case "layout/fragment_channels_onboarding_0": return R.layout.fragment_channels_onboarding;
      case "layout/fragment_members_0": return R.layout.fragment_members;
      case "layout/dialog_all_reactions_0": return R.layout.dialog_all_reactions;
      case "layout/fragment_recent_files_0": return R.layout.fragment_recent_files;
      // 0 means the tag names no layout known to this mapper.
      default: return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No BR id has a name here, so every id returns null.
    return null;
  }
}
