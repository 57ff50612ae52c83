/*
 * Shows a message with two buttons whose texts come from the arguments, and reports the choice to
 * a PhotoActionListener: the parent fragment when it is one, otherwise the activity. Static
 * helpers remove fragments by tag, such as the loading dialog.
 */
package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quito.guide.R;

public class PopupDialogFragment extends BaseDialogFragment {

   // Removes the loading dialog
   public static void hideLoading(FragmentManager fragmentManager) {
       removeFragmentByTag(fragmentManager, "loading");
   }

   public static void removeFragmentByTag(FragmentManager fragmentManager, String tag) {
       FragmentTransaction fragmentTransaction;
      try {
    	  // The transaction is committed even when no fragment has the tag, which makes it an
    	  // empty commit. Any exception, such as the IllegalStateException that commit throws
    	  // after state is saved, is swallowed.
    	  fragmentTransaction = fragmentManager.beginTransaction();
          Fragment fragment = fragmentManager.findFragmentByTag(tag);
          if (fragment != null) {
              fragmentTransaction.remove(fragment);
          }
          fragmentTransaction.commit();
      } catch (Exception e) {
      }
       
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
       super.onDismiss(dialog);
       // Runs on every dismissal, including the dismiss after a button press, so a button reports
       // its own callback and then onPageChanged with the int id from the arguments.
       Bundle args = getArguments();
       if (args != null) {
           if (getParentFragment() instanceof PhotoActionListener) {
               ((PhotoActionListener) getParentFragment()).onPageChanged(args.getInt("facebook-session"));
           } else if (getActivity() instanceof PhotoActionListener) {
               ((PhotoActionListener) getActivity()).onPageChanged(args.getInt("facebook-session"));
           }
       }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
       
         // Arguments are required here: KY_TEXT fills the message, and the two button keys fill
         // the labels.
         View view = inflater.inflate(R.layout.popup_dialog, container);
         ((TextView) view.findViewById(R.id.messageTV)).setText(getArguments().getString("KY_TEXT"));
         ((TextView) view.findViewById(R.id.cancelBtn)).setText(getArguments().getString("KEY_BTN_LEFT"));
         ((TextView) view.findViewById(R.id.okBtn)).setText(getArguments().getString("KEY_BTN_RIGHT"));
        ((TextView) view.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
             @Override
             public final void onClick(View view) {
                 // The left button reports onPhotoSelected with the int id and the KY_DATA string
                 // before closing.
                 if (getParentFragment() instanceof PhotoActionListener) {
                     ((PhotoActionListener) getParentFragment()).onPhotoSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                 } else if (getActivity() instanceof PhotoActionListener) {
                     ((PhotoActionListener) getActivity()).onPhotoSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                 }
                 dismiss();
             }
         });
         ((TextView) view.findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener() {
             @Override
             public final void onClick(View view) {
                 // The right button reports onPhotoDeleted with the same two values before
                 // closing.
                 if (getParentFragment() instanceof PhotoActionListener) {
                     ((PhotoActionListener) getParentFragment()).onPhotoDeleted(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                 } else if (getActivity() instanceof PhotoActionListener) {
                     ((PhotoActionListener) getActivity()).onPhotoDeleted(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
                 }
                 dismiss();
             }
         });
         return view;
   }

}
