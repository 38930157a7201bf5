/*
 * Screen for writing an SMS to one contact by dictation, with a sliding-up panel that holds the
 * conversation history. onCreate and onNewIntent both go through processIntent, which resolves the
 * contact from the intent extras or from a reply URI, sets the title, prefills the editor and
 * decides whether the history panel starts open. Each processIntent call swaps in a fresh
 * MessagingFragment, which onAttachFragment captures; the panel callbacks then switch its
 * scrolling and stop dictation when the history opens. send stores the dictated text as the user's
 * own message and sends it as a multipart SMS.
 */
package com.dorviro.voca.text;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorviro.voca.R;
import com.dorviro.voca.contact.helper.Contact;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import rl.ai.sdk.speech.DictationFragment;

public class TextMessageActivity extends AbstractMessageActivity
{
  /**
   * Panel holding the history; its expanded state decides what the Menu key, the home button and
   * Back do.
   */
  private SlidingUpPanelLayout mSlidingUpPanelLayout;
  /**
   * Resolved by getDataFromIntent; onCreate and processIntent stop early when it stays null.
   */
  private Contact contact;
  /**
   * Number the SMS goes to and the saved message is addressed to, taken from contact.
   */
  private String phone;
  
  protected void openDrawer()
  {
    mSlidingUpPanelLayout.expandPanel();
  }

  protected void closeDrawer()
  {
    mSlidingUpPanelLayout.collapsePanel();
  }
  
  protected void toggleDrawer()
  {
    if(isDrawerOpen())
        closeDrawer();
    else
        openDrawer();
  }
  
  private boolean isDrawerOpen()
  {
    return mSlidingUpPanelLayout.isPanelExpanded();
  }
  
  @Override
  public void onAttachFragment(Fragment fragment)
  {
    // Keeps each attached MessagingFragment; processIntent clears the field before adding a new
    // one, so it points at the latest. Tapping the fragment's blocker view opens the history
    // panel.
    if(fragment instanceof MessagingFragment)
    {
      this.messagingFragment = (MessagingFragment) fragment;
      messagingFragment.setBlockerClickListener(new View.OnClickListener()
        {
          
          @Override
          public void onClick(View v)
          {
            openDrawer();
          }
        });
    }
    super.onAttachFragment(fragment);
  }

  public MessagingFragment getMessagingFragment()
  {
    return messagingFragment;
  }
  
  /**
   * Null between processIntent removing the old fragment and the new one attaching, which is why
   * the panel callbacks check getMessagingFragment first.
   */
  MessagingFragment messagingFragment;

  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu)
  {
    // Inflate the menu.
    getMenuInflater().inflate(R.menu.menu_text_message, menu);
    // Tell the framework to show your menu
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean ret = true;
    
    // Handle item selection
    switch (item.getItemId())
    {
      // The home arrow first collapses an open history panel and only leaves the screen when the
      // panel is already closed.
      case android.R.id.home:
        if(isDrawerOpen())
          closeDrawer();
        else
          onBackPressed();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return ret;
  }
  
  @Override
  public void onBackPressed()
  {
    // Back follows the same rule: collapse an open panel, otherwise use the default back handling.
    if(isDrawerOpen())
      mSlidingUpPanelLayout.collapsePanel();
    else
      super.onBackPressed();
  }
  
  @Override
  public String getName()
  {
    return contact.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getDataFromIntent(getIntent());
    // getDataFromIntent has already called finish, so no layout is set for a screen that is
    // closing.
    if (contact==null)
      return;
    setContentView(R.layout.activity_text_message);
    // Tapping the editor's header block opens the contact's details.
    initEditBlock(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        contact.showContactDetails(TextMessageActivity.this);
      }
    });
    
    mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.drawer_layout);
    mSlidingUpPanelLayout.setEnableDragViewTouchEvents(false);
    mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
    {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {}

      @Override
      public void onPanelCollapsed(View panel)
      {
        // A collapsed history list stops scrolling.
        if(getMessagingFragment()!=null)
        {
          getMessagingFragment().setScrollable(false);
        }
      }

      @Override
      public void onPanelExpanded(View panel)
      {
        if(getMessagingFragment()!=null)
        {
          // When the history opens, the list scrolls, dictation stops listening and the keyboard
          // closes.
          getMessagingFragment().setScrollable(true);
          getDictationFragment().listen(false);
        }
        closeKeyBoard();
      }

      @Override
      public void onPanelAnchored(View panel) {}

      @Override
      public void onPanelHidden(View panel) {}
    });
    // Resolves the contact a second time; this time it comes from the contact bundle that
    // getDataFromIntent put into the extras.
    processIntent(getIntent());
  }

  @Override
  public void send(String sendMethod)
  {
    // Nothing is saved or sent for empty or null dictation.
    if (!TextUtils.isEmpty(getDictatedText()))
    {
      DictationFragment dictationFragment = getDictationFragment();
      dictationFragment.getDocument().notifyDocumentApproved();
      Message message = new Message();
      // The stored copy holds the dictated text, while the SMS body comes from
      // textWithOptionalSignature, so the two can differ by a signature.
      message.setAddress(phone)
             .setText(getDictatedText())
             .setMine(true)
             .saveToAndroidDataBase(this);
      message.setTime(System.currentTimeMillis());
      // divideMessage splits long text into SMS-sized parts; the null sent and delivery intent
      // lists mean no status broadcasts come back.
      ArrayList<String> divideMessage = SmsManager.getDefault().divideMessage(textWithOptionalSignature());
      SmsManager.getDefault().sendMultipartTextMessage(phone, null, divideMessage, null, null);
      trackSend(sendMethod);
      // After sending, listening stops and the dictation is cleared for the next message.
      dictationFragment = getDictationFragment();
      dictationFragment.listen(false);
      dictationFragment.clearDictation();
    }
  }

  @Override
  public Integer getTitleCustomColor()
  {
    // Besides returning the contact's color for the title, this paints the status bar with it on
    // API 21 and up.
    int calculatedColor = contact.calculateColor();
    // setStatusBarColor only exists from API 21.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    {
      getWindow().setStatusBarColor(calculatedColor);
    }
    return calculatedColor;
  }

  protected void getDataFromIntent(Intent intent)
  {
    // Extras come first; when they carry no contact, the intent's data URI is tried, as in a reply
    // to an SMS.
    contact = Contact.fromBundle(intent.getExtras());
    if (contact==null)
    {
      contact = getFromReplyToSmsIntent(intent);
      // With nobody to text, the screen closes; its callers stop when contact is null.
      if (contact==null)
      {
        finish();
        return;
      }
      // Putting the found contact into the extras lets the next call on this intent, as
      // processIntent makes after onCreate, read it from the bundle without parsing the URI again.
      intent.putExtras(contact.getBundle());
    }
    phone = contact.getPhone();
  }

  private Contact getFromReplyToSmsIntent(Intent intent)
  {
    Uri data = intent.getData();
    if (data==null)
    {
      Log.e("TextMessageActivity", "Can't get from intent phone number. Case 1");
      return null;
    }
    String schemeSpecificPart = data.getSchemeSpecificPart();
    if(schemeSpecificPart==null)
    {
      Log.e("TextMessageActivity", "Can't get from intent phone number. Case 2");
      return null;
    }
    // Everything after the first semicolon is dropped, so a part like 12345;extra gives 12345. A
    // part made only of semicolons splits to an empty array and fails the check below.
    String[] split = schemeSpecificPart.split(";");
    if(split.length<1)
    {
      Log.e("TextMessageActivity", "Can't get from intent phone number. Case 3");
      return null;
    }
    String contactPhone = split[0];
    // A number that is not in the contacts still gives a Contact built from the bare number.
    contact = Contact.findContact(this, contactPhone);
    if(contact==null)
    {
      contact = new Contact(contactPhone);
    }
    return contact;
  }

  protected void processIntent(Intent intent)
  {
    // Dismisses the SMS notification tied to this intent before the thread is shown.
    SmsNotification.dismiss(this, intent);
    getDataFromIntent(intent);
    if (contact==null)
      return;
    TextView actionBarTitle = (TextView) findViewById(R.id.toolbar_title);
    actionBarTitle.setText(getName());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    populateWithTextFromIntent(intent, editText);

    // The history extra opens the panel at once; otherwise the panel stays closed and dictation
    // starts listening.
    boolean expandDrawer = intent.getBooleanExtra("history", false);
    if (expandDrawer)
    {
      openDrawer();
    }
    else
    {
      closeDrawer();
      getDictationFragment().listen(true);
    }

    MessagingFragment fragment = new MessagingFragment();
    // Expanding before the first layout calls no onPanelExpanded: the list takes the panel's state.
    fragment.setScrollable(isDrawerOpen());

    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Remove the previously attached messaging fragment before adding a new one
    if (messagingFragment != null)
    {
      transaction.remove(messagingFragment);
      messagingFragment = null;
    }
    
    View container = findViewById(R.id.messaging_fragment_container);
    container.setVisibility(View.VISIBLE);
    // The new fragment is added under the tag messaging_fragment; commit runs asynchronously, so
    // onAttachFragment sets messagingFragment later.
    transaction.add(R.id.messaging_fragment_container, fragment, "messaging_fragment");
    transaction.commit();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // setIntent makes getIntent return this intent from now on; processIntent then rebuilds the
    // screen for the new contact.
    setIntent(intent);
    processIntent(intent);
    super.onNewIntent(intent);
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
  {
    boolean ret = true;
    switch(keyCode)
    {
      // The hardware Menu key toggles the history panel and is consumed; other keys get the
      // default handling.
      case KeyEvent.KEYCODE_MENU:
        toggleDrawer();
        break;
      default:
        ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

}
