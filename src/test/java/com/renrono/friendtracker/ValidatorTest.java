/*
 * Checks CommonFunction.Validator on two rule maps: an email field, and a confirm field compared
 * with the password field. Each map names the view to read, the rules to apply and the field name
 * used in messages; the validator returns an empty string when every rule passes, otherwise the
 * first failure in list order.
 */
package com.renrono.friendtracker;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The field rules of CommonFunction.Validator. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
	/**
	 * The fields start valid, and each step of the test breaks one more rule.
	 */
	private final EditText email = field("alice@gmail.com");
	private final EditText password = field("secret");
	private final EditText confirm = field("secret");

	private static EditText field(String text) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText(text);
		return field;
	}

	private ArrayList<HashMap<String, Object>> fields() {
		ArrayList<HashMap<String, Object>> fields = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> emailRules = new HashMap<String, Object>();
		emailRules.put("view", email);
		emailRules.put("required", "required");
		emailRules.put("email", "email");
		emailRules.put("field_name", "Email");
		fields.add(emailRules);
		HashMap<String, Object> confirmRules = new HashMap<String, Object>();
		confirmRules.put("view", confirm);
		confirmRules.put("required", "required");
		// compare holds the other EditText, whose text must equal this field's text.
		confirmRules.put("compare", password);
		confirmRules.put("field_name", "Confirm Password");
		fields.add(confirmRules);
		return fields;
	}

	private String validate() {
		return new CommonFunction().Validator(fields());
	}

	@Test
	public void eachRuleGivesItsMessageAndTheFirstFailingFieldWins() {
		assertEquals("", validate());

		confirm.setText("other");
		assertEquals("Password and confirm Password are not matching", validate());

		email.setText("not an email");
		// The confirm field still mismatches, yet the email error is returned, because the email
		// map comes first in the list.
		assertEquals("Please enter valid email", validate());

		email.setText("");
		// An empty field fails required, whose message comes before the email format check.
		assertEquals("Please enter Email", validate());

		email.setText("alice@gmail.com");
		confirm.setText("");
		// With the email valid again, the confirm field's required rule reports first, ahead of
		// its compare rule.
		assertEquals("Please enter Confirm Password", validate());
	}
}
