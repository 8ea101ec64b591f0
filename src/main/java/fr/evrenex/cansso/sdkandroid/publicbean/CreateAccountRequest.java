/*
 * Collects the fields for an account creation request, through plain setters or chainable with*
 * methods, and turns them into form-encoded parameters with toHttpParameters. A string is sent
 * only when SdkUtils.isEmptyString does not report it empty. A boolean is sent only once it has
 * been set. The object keeps no link to the parameters it builds, so it can be changed and
 * converted again.
 */
package fr.evrenex.cansso.sdkandroid.publicbean;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.bean.FormEncodedHttpParameters;

public class CreateAccountRequest {
	
	private String email;
	
	private String password;

	private String cgaNumber;

	private String cgaNumberWeb;
	
	private String civility;

	private String firstName;

	private String lastName;

	private String zipCode;

	private String mobile;

	private String nickname;
	
	/**
	 * The four flags are Boolean wrappers so that null can mean "never set", which is not the same
	 * as false; toHttpParameters uses that difference to decide whether the key is sent at all.
	 */
	private Boolean subscribeNewsletter;
	
	private Boolean subscribePartner;

	private Boolean disableSendActivation;

	private Boolean returnPasswordToken;

	private String transactionId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCgaNumber() {
		return cgaNumber;
	}

	public void setCgaNumber(String cgaNumber) {
		this.cgaNumber = cgaNumber;
	}

	public String getCgaNumberWeb() {
		return cgaNumberWeb;
	}

	public void setCgaNumberWeb(String cgaNumberWeb) {
		this.cgaNumberWeb = cgaNumberWeb;
	}

	public String getCivility() {
		return civility;
	}

	public void setCivility(String civility) {
		this.civility = civility;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The null check means a flag that was never set reads as false here, so this getter cannot
	 * tell unset from false while toHttpParameters can.
	 */
	public boolean isSubscribeNewsletter() {
		return subscribeNewsletter != null && subscribeNewsletter;
	}

	/**
	 * The setter takes a primitive that is autoboxed, so after any call the field is no longer
	 * null and toHttpParameters will always send this flag, even when it is false.
	 */
	public void setSubscribeNewsletter(boolean subscribeNewsletter) {
		this.subscribeNewsletter = subscribeNewsletter;
	}

	public boolean isSubscribePartner() {
		return subscribePartner != null && subscribePartner;
	}

	public void setSubscribePartner(boolean subscribePartner) {
		this.subscribePartner = subscribePartner;
	}

	public boolean isDisableSendActivation() {
		return disableSendActivation != null && disableSendActivation;
	}

	public void setDisableSendActivation(boolean disableSendActivation) {
		this.disableSendActivation = disableSendActivation;
	}

	public boolean isReturnPasswordToken() {
		return returnPasswordToken != null && returnPasswordToken;
	}

	public void setReturnPasswordToken(boolean returnPasswordToken) {
		this.returnPasswordToken = returnPasswordToken;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	/**
	 * Each with* method sets the same field as its setter and returns this, so calls chain, e.g.
	 * new CreateAccountRequest().withEmail(e).withPassword(p).withSubscribeNewsletter(true).
	 */
	public CreateAccountRequest withEmail(String email) {
		this.email = email;
		return this;
	}

	public CreateAccountRequest withPassword(String password) {
		this.password = password;
		return this;
	}

	public CreateAccountRequest withCgaNumber(String cgaNumber) {
		this.cgaNumber = cgaNumber;
		return this;
	}

	public CreateAccountRequest withCgaNumberWeb(String cgaNumberWeb) {
		this.cgaNumberWeb = cgaNumberWeb;
		return this;
	}

	public CreateAccountRequest withCivility(String civility) {
		this.civility = civility;
		return this;
	}

	public CreateAccountRequest withNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public CreateAccountRequest withFirstName(String firstName) {
		this.firstName = firstName;
		return this;
	}
	
	public CreateAccountRequest withLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}

	public CreateAccountRequest withZipCode(String zipCode) {
		this.zipCode = zipCode;
		return this;
	}

	public CreateAccountRequest withMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	public CreateAccountRequest withSubscribeNewsletter(boolean subscribeNewsletter) {
		this.subscribeNewsletter = subscribeNewsletter;
		return this;
	}
	
	public CreateAccountRequest withSubscribePartner(boolean subscribePartner) {
		this.subscribePartner = subscribePartner;
		return this;
	}

	public CreateAccountRequest withDisableSendActivation(boolean disableSendActivation) {
		this.disableSendActivation = disableSendActivation;
		return this;
	}

	public CreateAccountRequest withReturnPasswordToken(boolean returnPasswordToken) {
		this.returnPasswordToken = returnPasswordToken;
		return this;
	}

	public CreateAccountRequest withTransactionId(String transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	/**
	 * Builds a new parameter object on every call and only reads the fields. Keys are added in a
	 * fixed order: email, password, cgaNumber, cgaNumberWeb, civility, mobile, firstName,
	 * lastName, zipCode, nickname, the four flags, then transactionId.
	 */
	public FormEncodedHttpParameters toHttpParameters() {
		FormEncodedHttpParameters params = new FormEncodedHttpParameters("PassApiClient");
		
		// An empty value leaves the key out rather than sending it blank; e.g. withNickname("")
		// produces no nickname parameter.
		if (!SdkUtils.isEmptyString(this.email)) params.addParam("email", this.email);
		if (!SdkUtils.isEmptyString(this.password)) params.addParam("password", this.password);
		if (!SdkUtils.isEmptyString(this.cgaNumber)) params.addParam("cgaNumber", this.cgaNumber);
		if (!SdkUtils.isEmptyString(this.cgaNumberWeb)) params.addParam("cgaNumberWeb", this.cgaNumberWeb);
		if (!SdkUtils.isEmptyString(this.civility)) params.addParam("civility", this.civility);
		
		if (!SdkUtils.isEmptyString(this.mobile)) params.addParam("mobile", this.mobile);

		if (!SdkUtils.isEmptyString(this.firstName)) params.addParam("firstName", this.firstName);

		if (!SdkUtils.isEmptyString(this.lastName)) params.addParam("lastName", this.lastName);

		if (!SdkUtils.isEmptyString(this.zipCode)) params.addParam("zipCode", this.zipCode);

		if (!SdkUtils.isEmptyString(this.nickname)) params.addParam("nickname", this.nickname);
		
		// Flags go through String.valueOf, so withSubscribeNewsletter(false) sends
		// subscribeNewsletter=false, while never calling it sends nothing.
		if (this.subscribeNewsletter != null) params.addParam("subscribeNewsletter", String.valueOf(this.subscribeNewsletter));

		if (this.returnPasswordToken != null) params.addParam("returnPasswordToken", String.valueOf(this.returnPasswordToken));

		if (this.disableSendActivation != null) params.addParam("disableSendActivation", String.valueOf(this.disableSendActivation));

		if (this.subscribePartner != null) params.addParam("subscribePartner", String.valueOf(this.subscribePartner));

		if (!SdkUtils.isEmptyString(this.transactionId)) params.addParam("transactionId", this.transactionId);

		return params;
	}
}
