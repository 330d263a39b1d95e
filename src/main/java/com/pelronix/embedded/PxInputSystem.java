/*
 * Routes keyboard input for native views. Activating input records a native view id, and keyboard
 * text or key codes reach the native side only while that id is positive. Activation and
 * deactivation go to an installed delegate when one is set. Without a delegate they use a tiny
 * edit view that Init adds to the activity, and the system input method manager shows or hides the
 * keyboard on it. The recorded id is shared static state, and OnDeactivateInput clears it only for
 * the view that currently holds it. Init must run before the default path can show a keyboard.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxInputSystem {

    public static final int EPxInputKeyBoard_Default = 0;
    public static final int EPxInputKeyBoard_Number = 1;
    public static final int EPxInputKeyBoard_Password = 2;

    /**
     * Id of the native view that owns input; 0 means none, and only positive ids are forwarded by
     * OnKeyboardInput and OnKeyEvent.
     */
    private static int                  gIntCurrentViewId = 0;
    /**
     * Hidden edit view that takes the system keyboard on the default path; Init creates it and
     * UnInit clears it.
     */
    private static PxInputEditText      gInputEditText = null;
    /**
     * Optional handler that replaces the default show and hide; callers copy it into a local
     * before testing it, so a concurrent SetInputDelegate cannot null it between the check and the
     * call.
     */
    private static IPxInputDelegate     gIPxInputDelegate = null;

    public static void Init( Context context ){

        try{

            // Only the first call creates and attaches the view; later calls do nothing until
            // UnInit clears the field.
            if( gInputEditText==null ){
                // The field is set before the view is attached, and the context must be an
                // Activity for the attach to succeed.
                gInputEditText = new PxInputEditText( context );

                // A 2x2 pixel view at the bottom stays out of the way yet can still take focus and
                // receive the keyboard.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(2, 2);
                layoutParams.gravity = Gravity.BOTTOM;

                ((Activity)context).addContentView( gInputEditText, layoutParams );
            }

        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    public static void UnInit( Context context ){

        // Captured because the field is nulled right below, before the posted task runs on the
        // main thread.
        final PxInputEditText tempInputEditText = gInputEditText;

        // Disposal is posted to the main looper so it runs on the UI thread whatever thread calls
        // UnInit.
        new Handler(Looper.getMainLooper()).post( new Runnable() {
            @Override
            public void run() {

                try{
                    if( tempInputEditText!=null ) tempInputEditText.Dispose();
                }catch( Exception e ){
                    e.printStackTrace();
                }
            }
        });

        gInputEditText = null;
    }

    private static boolean DefaultActivateInput( EPxKeyBoardType emKeyBoardType, String textInitDefault, String textInitSelected )
    {
        try{

            if( gInputEditText==null )return false;

            // Focus goes to the edit view first so the input method targets it; a null manager or
            // an exception yields false.
            gInputEditText.requestFocus();

            InputMethodManager manager = ((InputMethodManager)PxEmbedMgr.GetMainContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
            return manager!=null?manager.showSoftInput( gInputEditText, InputMethodManager.SHOW_IMPLICIT ):false;
        }catch( Exception e ){

            e.printStackTrace();
        }

        return false;
    }

    private static boolean DefaultDeactivateInput(){

        try{

            if( gInputEditText==null )return false;

            InputMethodManager manager = ((InputMethodManager)PxEmbedMgr.GetMainContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
            // HIDE_IMPLICIT_ONLY pairs with the SHOW_IMPLICIT used when showing, so only an
            // implicitly shown keyboard is hidden.
            return manager!=null?manager.hideSoftInputFromWindow( gInputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY):false;

        }catch( Exception e ){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean OnActivateInput(int intViewId, EPxKeyBoardType emKeyBoardType, String textInitDefault, String textInitSelected ){

        try{

            // Recorded before the delegate or default path runs, so key input goes to this view
            // even if showing the keyboard fails.
            gIntCurrentViewId = intViewId;

            IPxInputDelegate pxInputDelegate = gIPxInputDelegate;

            // The delegate receives a listener that feeds its text back through OnKeyboardInput,
            // so delegate text reaches the same current view id.
            if( pxInputDelegate!=null ) return pxInputDelegate.OnActivateInput(emKeyBoardType, textInitDefault, textInitSelected, new IPxInputTextListener() {

                @Override
                public void OnInputText(String textInput, boolean isDelBackword, boolean isComplete, boolean isFocus) {

                    OnKeyboardInput( textInput, isDelBackword, isComplete, isFocus );
                }
            });

            return DefaultActivateInput( emKeyBoardType, textInitDefault, textInitSelected );

        }catch( Exception e ){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean OnDeactivateInput(int intViewId){

        try{

            // A view that no longer has the input has nothing to deactivate.
            if( intViewId != PxInputSystem.gIntCurrentViewId ) return true;

            // Cleared before the delegate is called, so later input is dropped by the id checks in
            // OnKeyboardInput and OnKeyEvent.
            PxInputSystem.gIntCurrentViewId = 0;

            IPxInputDelegate pxInputDelegate = gIPxInputDelegate;

            if( pxInputDelegate!=null ) return pxInputDelegate.OnDeactivateInput();

            // The default path's result is ignored; once the id matched, the method reports true,
            // and an exception also ends in true.
            DefaultDeactivateInput();

        }catch( Exception e ){
            e.printStackTrace();
        }

        return true;
    }

    public static void OnKeyboardInput(String textInput, boolean isDelBackword, boolean isComplete, boolean isFocus){

        try{

            // Example: after OnDeactivateInput(5) while view 5 held input, the id is 0 and this
            // text is dropped here.
            if( PxInputSystem.gIntCurrentViewId<=0 ) return;

            PxEmbedNative.ViewKeyBoardInput(PxInputSystem.gIntCurrentViewId, textInput, isDelBackword, isComplete, isFocus );
        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    public static void OnKeyEvent(int keyCode)
    {
        try{

            if( PxInputSystem.gIntCurrentViewId<=0 )return;

            PxEmbedNative.ViewKeyEvent( PxInputSystem.gIntCurrentViewId, keyCode );

        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Passing null restores the default keyboard path on the next activation.
     */
    public static void SetInputDelegate( IPxInputDelegate pxInputDelegate ){

        PxInputSystem.gIPxInputDelegate = pxInputDelegate;
    }

}
