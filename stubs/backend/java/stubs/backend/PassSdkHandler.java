// Part of the stand-in for the app's web services: the login service of the login SDK (PassApiClient, KissApiClient, ProfileApiClient, the account web pages and the Free OAuth2 page), answering from ../accounts.json and data/passsdk.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything under /passsdk:
 * <ul>
 * <li>POST /api/{login, loginPartner, createToken, createTokenCos, checkExistingAccount,
 * addPersonIdToAccount, createAccount} (form fields) and GET /api/version: the answers PassApiClient
 * parses ({"response": {errorCode, errorMessage, passId, passToken, userData}}). A login accepts the
 * accounts of the data set (and the ones created here) and refuses the others; the pass tokens it
 * issues are checked by every later call.</li>
 * <li>GET /kiss/subscriptions (header PASSTOKEN): the account's subscriptions from the data set,
 * nothing more.</li>
 * <li>POST /kiss/subscribeIab?s_token=... (the in-app order JSON): records the store purchase on the
 * account (a GOOGLE subscription to the ordered product, subscriber eligibilities); the store's
 * purchase token is not checked (only a test's own call gets one from the stand-in store).</li>
 * <li>POST /profile/{getListProfile, getDetailsProfile, createProfile, updateProfile, deleteProfile,
 * getListAvatar} (JSON body with passToken) and GET /profile/version.</li>
 * <li>GET and POST /mobile/{page}: the account web pages (data/passsdk/pages), whose JS talks to the
 * SDK through its "Android" bridge (post, authenticate, setEmail) and pass:// links. The user is the
 * one whose passId is in the p_pass_token cookie.</li>
 * <li>GET and POST /oauth2/free/authorize: Free's sign-in page, redirecting to redirect_uri with a
 * code that loginPartner (partnerId IFF) exchanges once.</li>
 * </ul>
 * Error codes: 2 wrong e-mail or password, 3 unknown passId, 4 unknown pass token, 10 e-mail already
 * used, 11 missing field, 20 partner sign-in refused.
 */
final class PassSdkHandler extends Handler {

    /** One account: the data set's ones and the ones created through createAccount. */
    private static final class Account {
        String passId;
        String email;
        String password;
        int accountId;
        String personId;
        String activationStatus;
        int gender;
        String firstName;
        String lastName;
        boolean subscriber;
        String macroEligibility;
        String microEligibility;
        String epgIdOtt;
        String epgIdHybrid;
        JsonObject subscriptions;
        final List<JsonObject> profiles = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last pass token issued per passId, given again by createToken without noCache. */
    private final Map<String, String> lastTokens = new HashMap<>();
    /** Free authorization codes not exchanged yet, with the passId they stand for. */
    private final Map<String, String> freeCodes = new HashMap<>();
    private int nextAccountId = 20001;
    private int nextProfileId = 100;

    PassSdkHandler(BackendServer backend) {
        super(backend);
        JsonObject shared = backend.data.object("accounts.json");
        JsonObject sdk = backend.data.object("passsdk/accounts.json").getAsJsonObject("accounts");
        for (JsonElement element : shared.getAsJsonArray("accounts")) {
            JsonObject data = element.getAsJsonObject();
            Account account = new Account();
            account.passId = Data.string(data, "passId");
            account.email = Data.string(data, "email");
            account.password = Data.string(data, "password");
            account.firstName = Data.string(data, "firstName");
            account.lastName = Data.string(data, "lastName");
            account.subscriber = data.has("subscriber") && data.get("subscriber").getAsBoolean();
            account.macroEligibility = Data.string(data, "macroEligibility");
            account.microEligibility = Data.string(data, "microEligibility");
            account.epgIdOtt = Data.string(data, "epgIdOtt");
            account.epgIdHybrid = Data.string(data, "epgIdHybrid");
            JsonObject facts = sdk.has(account.passId) ? sdk.getAsJsonObject(account.passId) : new JsonObject();
            account.accountId = facts.has("accountId") ? facts.get("accountId").getAsInt() : nextAccountId++;
            account.personId = Data.string(facts, "personId");
            account.activationStatus = facts.has("activationStatus") ? Data.string(facts, "activationStatus") : "1";
            account.gender = facts.has("gender") ? facts.get("gender").getAsInt() : 1;
            account.subscriptions = facts.has("subscriptions") ? facts.getAsJsonObject("subscriptions") : emptySubscriptions();
            if (facts.has("profiles")) {
                for (JsonElement profile : facts.getAsJsonArray("profiles")) {
                    account.profiles.add(profile.getAsJsonObject());
                }
            }
            accounts.put(account.passId, account);
        }
    }

    @Override
    String path() {
        return "/passsdk";
    }

    @Override
    void serve(Request request) throws IOException {
        String area = request.segment(0);
        String name = request.segment(1);
        if (area == null || name == null) {
            request.error(404, "Page introuvable", "No login service at this address");
        } else if (area.equals("api")) {
            serveApi(request, name);
        } else if (area.equals("kiss") && name.equals("subscriptions")) {
            serveSubscriptions(request);
        } else if (area.equals("kiss") && name.equals("subscribeIab")) {
            serveSubscribeIab(request);
        } else if (area.equals("profile")) {
            serveProfile(request, name);
        } else if (area.equals("mobile")) {
            servePage(request, name);
        } else if (area.equals("oauth2") && name.equals("free") && "authorize".equals(request.segment(2))) {
            serveFreeAuthorize(request);
        } else {
            request.error(404, "Page introuvable", "No login service at this address");
        }
    }

    // ---- apipublique

    private synchronized void serveApi(Request request, String method) throws IOException {
        if (method.equals("version")) {
            JsonObject answer = new JsonObject();
            answer.add("info", backend.data.object("passsdk/accounts.json").get("version"));
            request.json(200, answer);
            return;
        }
        if (!request.method().equals("POST")) {
            request.error(405, "Erreur", "POST expected");
            return;
        }
        Map<String, String> form = form(body(request));
        switch (method) {
            case "login": {
                Account account = accountByEmail(form.get("email"));
                if (account == null || !account.password.equals(form.get("password"))) {
                    request.json(200, authError(2, "Adresse e-mail ou mot de passe incorrect"));
                } else {
                    request.json(200, authResponse(account, issue(account), null));
                }
                break;
            }
            case "createToken": {
                Account account = form.get("passId") == null ? null : accounts.get(form.get("passId"));
                if (account == null) {
                    request.json(200, authError(3, "Identifiant p@ss inconnu"));
                } else {
                    String token = "true".equals(form.get("noCache")) ? null : lastTokens.get(account.passId);
                    request.json(200, authResponse(account, token != null ? token : issue(account), null));
                }
                break;
            }
            case "createTokenCos": {
                Account account = accountByToken(form.get("passToken"));
                if (account == null) {
                    request.json(200, authError(4, "Jeton p@ss inconnu"));
                } else {
                    request.json(200, authResponse(account, issue(account), null));
                }
                break;
            }
            case "loginPartner":
                loginPartner(request, form);
                break;
            case "checkExistingAccount": {
                Account account = accountByEmail(form.get("email"));
                JsonObject response = new JsonObject();
                response.addProperty("errorCode", 0);
                response.addProperty("errorMessage", "");
                response.addProperty("existingAccount", account != null);
                if (account != null && account.personId != null) {
                    response.addProperty("personId", Integer.parseInt(account.personId));
                }
                JsonObject answer = new JsonObject();
                answer.add("response", response);
                request.json(200, answer);
                break;
            }
            case "addPersonIdToAccount": {
                String token = form.get("passToken");
                Account account = accountByToken(token);
                if (account == null) {
                    request.json(200, authError(4, "Jeton p@ss inconnu"));
                } else {
                    if (account.personId == null) {
                        account.personId = String.valueOf(70000 + account.accountId);
                    }
                    request.json(200, authResponse(account, token, null));
                }
                break;
            }
            case "createAccount": {
                String email = form.get("email");
                String password = form.get("password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                    request.json(200, authError(11, "Adresse e-mail et mot de passe obligatoires"));
                } else if (accountByEmail(email) != null) {
                    request.json(200, authError(10, "Un compte existe déjà avec cette adresse e-mail"));
                } else {
                    Account account = create(email, password);
                    request.json(200, authResponse(account, issue(account), null));
                }
                break;
            }
            default:
                request.error(404, "Page introuvable", "No web service " + method);
        }
    }

    /** IFF with the code of a Free sign-in; any other partner or an unknown code is refused. */
    private void loginPartner(Request request, Map<String, String> form) throws IOException {
        String passId = "IFF".equals(form.get("partnerId")) && form.get("code") != null ? freeCodes.remove(form.get("code")) : null;
        Account account = passId == null ? null : accounts.get(passId);
        if (account == null) {
            request.json(200, authError(20, "Connexion refusée par le partenaire"));
        } else {
            request.json(200, authResponse(account, issue(account), "IFF"));
        }
    }

    // ---- kiss

    private synchronized void serveSubscriptions(Request request) throws IOException {
        Account account = accountByToken(request.header("PASSTOKEN"));
        if (account == null) {
            request.error(401, "Session expirée", "Unknown pass token");
        } else {
            request.json(200, account.subscriptions);
        }
    }

    private synchronized void serveSubscribeIab(Request request) throws IOException {
        // The app sends the session as one query name, "s_token=..." (its '=' percent-encoded).
        String token = request.param("s_token");
        for (String name : request.params.keySet()) {
            if (token == null && name.startsWith("s_token=")) {
                token = name.substring("s_token=".length());
            }
        }
        Account account = accountByToken(token);
        JsonObject order;
        try {
            order = new JsonParser().parse(body(request)).getAsJsonObject().getAsJsonObject("wholesaleOrder");
        } catch (RuntimeException e) {
            order = null;
        }
        if (account == null) {
            request.error(401, "Session expirée", "Unknown pass token");
        } else if (order == null || Data.string(order, "token") == null || !order.has("products")) {
            request.error(400, "Erreur", "wholesaleOrder with token and products expected");
        } else {
            JsonObject wholesale = new JsonObject();
            wholesale.addProperty("wholesaleId", "GOOGLE");
            wholesale.add("externalProducts", new JsonArray());
            for (JsonElement product : order.getAsJsonArray("products")) {
                JsonObject external = new JsonObject();
                external.addProperty("externalId", Data.string(product.getAsJsonObject(), "productExternalId"));
                wholesale.getAsJsonArray("externalProducts").add(external);
            }
            JsonObject group = new JsonObject();
            group.add("canalSubscriptions", new JsonArray());
            group.add("wholesalesSubscriptions", new JsonArray());
            group.getAsJsonArray("wholesalesSubscriptions").add(wholesale);
            account.subscriptions.getAsJsonArray("data").add(group);
            account.subscriber = true;
            StringBuilder macros = new StringBuilder();
            for (JsonElement macro : backend.data.object("accounts.json").getAsJsonArray("subscriberMacros")) {
                macros.append(macros.length() == 0 ? "" : ",").append(macro.getAsString());
            }
            account.macroEligibility = macros.toString();
            account.microEligibility = "IAB";
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "OK");
            request.json(200, answer);
        }
    }

    // ---- profiles

    private synchronized void serveProfile(Request request, String method) throws IOException {
        if (method.equals("version")) {
            JsonObject answer = new JsonObject();
            answer.add("info", backend.data.object("passsdk/accounts.json").get("version"));
            request.json(200, answer);
            return;
        }
        JsonObject body;
        try {
            body = new JsonParser().parse(body(request)).getAsJsonObject();
        } catch (RuntimeException e) {
            request.error(400, "Erreur", "JSON body expected");
            return;
        }
        Account account = accountByToken(Data.string(body, "passToken"));
        if (account == null) {
            request.json(200, profileAnswer("PR4", "passToken invalide", null));
            return;
        }
        String profileToken = Data.string(body, "profileToken");
        JsonObject profile = profileToken == null ? null : profile(account, profileToken);
        switch (method) {
            case "getListProfile": {
                JsonArray list = new JsonArray();
                for (JsonObject each : account.profiles) {
                    list.add(each);
                }
                request.json(200, profileAnswer("PR0", "Success", list));
                break;
            }
            case "getListAvatar":
                request.json(200, profileAnswer("PR0", "Success",
                        Data.fill(backend.data.object("passsdk/accounts.json").get("avatars"), Data.values(request.base(), null))));
                break;
            case "createProfile": {
                JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
                JsonObject created = new JsonObject();
                created.addProperty("profileId", String.valueOf(nextProfileId));
                created.addProperty("uidIcare", nextProfileId++);
                created.addProperty("profileToken", token());
                created.addProperty("avatar", Data.string(data, "avatar"));
                created.add("profileInformation", data);
                account.profiles.add(created);
                request.json(200, profileAnswer("PR0", "Success", created));
                break;
            }
            case "getDetailsProfile":
            case "updateProfile":
            case "deleteProfile":
                if (profile == null) {
                    request.json(200, profileAnswer("PR2", "Profil inconnu", null));
                } else if (method.equals("getDetailsProfile")) {
                    request.json(200, profileAnswer("PR0", "Success", profile));
                } else if (method.equals("updateProfile")) {
                    JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
                    profile.add("profileInformation", data);
                    request.json(200, profileAnswer("PR0", "Success", null));
                } else {
                    account.profiles.remove(profile);
                    request.json(200, profileAnswer("PR0", "Success", null));
                }
                break;
            default:
                request.error(404, "Page introuvable", "No profile web service " + method);
        }
    }

    private static JsonObject profile(Account account, String profileToken) {
        for (JsonObject profile : account.profiles) {
            if (profileToken.equals(Data.string(profile, "profileToken"))) {
                return profile;
            }
        }
        return null;
    }

    private static JsonObject profileAnswer(String code, String message, JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMessage", message);
        if (response != null) {
            answer.add("response", response);
        }
        return answer;
    }

    // ---- account web pages

    private synchronized void servePage(Request request, String page) throws IOException {
        String base = request.base() + path();
        Map<String, String> form = request.method().equals("POST") ? form(body(request)) : new HashMap<String, String>();
        Account user = accounts.get(cookie(request, "p_pass_token"));
        Map<String, String> values = new HashMap<>();
        values.put("base", base);
        values.put("page", page);
        values.put("message", "");
        values.put("email", user != null ? user.email : form.containsKey("email") ? form.get("email") : "");
        String template = page.endsWith("egistration") ? "registration" : page;
        if (!new File(backend.data.dir, "passsdk/pages/" + template + ".html").isFile()) {
            request.error(404, "Page introuvable", "No page " + page);
            return;
        }
        boolean needsUser = page.equals("passwordChange") || page.equals("changeEmail") || page.equals("subscriberAccessControl")
                || page.equals("smsActivation") || page.equals("completeInfo");
        if (needsUser && user == null) {
            values.put("message", "Session expirée, veuillez vous reconnecter.");
            result(request, values, null, "pass://closeWebView");
            return;
        }
        if (!request.method().equals("POST") || page.equals("sendActivation")) {
            if (page.equals("sendActivation")) {
                values.put("message", "Un e-mail d'activation a été envoyé à " + values.get("email") + ".");
            }
            html(request, template, values);
            return;
        }
        switch (template) {
            case "authentication": {
                Account account = accountByEmail(form.get("email"));
                if (account == null || !account.password.equals(form.get("password"))) {
                    values.put("message", "Adresse e-mail ou mot de passe incorrect.");
                    html(request, template, values);
                } else {
                    result(request, values, authResponse(account, issue(account), null), "pass://authenticationOk");
                }
                break;
            }
            case "passwordChange":
                if (!user.password.equals(form.get("oldPassword")) || empty(form.get("newPassword"))) {
                    values.put("message", "Mot de passe actuel incorrect.");
                    html(request, template, values);
                } else {
                    user.password = form.get("newPassword");
                    result(request, values, authResponse(user, issue(user), null), "pass://passwordChangeOk");
                }
                break;
            case "changeEmail":
                if (!user.password.equals(form.get("password")) || empty(form.get("email")) || accountByEmail(form.get("email")) != null) {
                    values.put("message", "Mot de passe incorrect ou adresse e-mail déjà utilisée.");
                    html(request, template, values);
                } else {
                    user.email = form.get("email");
                    result(request, values, authResponse(user, issue(user), null), "pass://changeEmailOk");
                }
                break;
            case "subscriberAccessControl":
                if (!user.password.equals(form.get("password"))) {
                    values.put("message", "Mot de passe incorrect.");
                    html(request, template, values);
                } else {
                    result(request, values, authResponse(user, issue(user), null), "pass://subscriberAccessControlOk");
                }
                break;
            case "passwordReinitialisation":
                values.put("message", "Si un compte existe pour cette adresse, un e-mail de réinitialisation a été envoyé.");
                result(request, values, null, "pass://lostPasswordOk");
                break;
            case "registration":
                if (empty(form.get("email")) || empty(form.get("password")) || accountByEmail(form.get("email")) != null) {
                    values.put("message", "Adresse e-mail déjà utilisée ou champ manquant.");
                    html(request, template, values);
                } else {
                    Account account = create(form.get("email"), form.get("password"));
                    result(request, values, authResponse(account, issue(account), null), "pass://registrationOk");
                }
                break;
            case "smsActivation":
                // The stand-in sends no SMS: any non-empty code activates the account.
                if (empty(form.get("code"))) {
                    values.put("message", "Code obligatoire.");
                    html(request, template, values);
                } else {
                    user.activationStatus = "16";
                    result(request, values, authResponse(user, issue(user), null), "pass://getRightsOk");
                }
                break;
            case "completeInfo":
                if (empty(form.get("fname")) || empty(form.get("lname"))) {
                    values.put("message", "Nom et prénom obligatoires.");
                    html(request, template, values);
                } else {
                    user.firstName = form.get("fname");
                    user.lastName = form.get("lname");
                    result(request, values, authResponse(user, issue(user), null), "pass://authenticationOk");
                }
                break;
            default:
                html(request, template, values);
        }
    }

    /** The page that hands the outcome to the SDK: the auth response through the bridge, then the pass:// link. */
    private void result(Request request, Map<String, String> values, JsonObject authResponse, String link) throws IOException {
        values.put("title", "p@ss");
        values.put("authenticate", authResponse == null ? "" : "Android.authenticate(JSON.stringify(" + authResponse + "));");
        values.put("link", link);
        html(request, "result", values);
    }

    // ---- Free OAuth2

    private synchronized void serveFreeAuthorize(Request request) throws IOException {
        JsonObject partner = backend.data.object("passsdk/accounts.json").getAsJsonObject("partners").getAsJsonObject("IFF");
        Map<String, String> form = request.method().equals("POST") ? form(body(request)) : request.params;
        String redirectUri = form.get("redirect_uri");
        if (!Data.string(partner, "clientId").equals(form.get("client_id")) || empty(redirectUri)
                || (!request.method().equals("POST") && !"code".equals(form.get("response_type")))) {
            request.error(400, "Erreur", "Unknown client_id, or no redirect_uri / response_type=code");
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("base", request.base() + path());
        values.put("client_id", form.get("client_id"));
        values.put("redirect_uri", redirectUri);
        values.put("state", form.containsKey("state") ? form.get("state") : "");
        values.put("message", "");
        if (request.method().equals("POST")) {
            for (JsonElement element : partner.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (Data.string(user, "login").equals(form.get("login")) && Data.string(user, "password").equals(form.get("password"))) {
                    String code = token();
                    freeCodes.put(code, Data.string(user, "passId"));
                    String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code)
                            + "&state=" + encode(values.get("state"));
                    request.exchange.getResponseHeaders().set("Location", location);
                    request.send(302, "text/html; charset=utf-8", new byte[0]);
                    return;
                }
            }
            values.put("message", "Identifiant ou mot de passe Free incorrect.");
        }
        html(request, "freeAuthorize", values);
    }

    // ---- accounts and tokens

    private Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Account accountByToken(String token) {
        Tokens.Session session = backend.tokens.find("pass", token);
        return session == null ? null : accounts.get(session.fact("passId"));
    }

    private Account create(String email, String password) {
        Account account = new Account();
        account.passId = "passid-" + token().substring(0, 12);
        account.email = email;
        account.password = password;
        account.accountId = nextAccountId++;
        account.activationStatus = "2";
        account.gender = 1;
        account.macroEligibility = "";
        account.microEligibility = "";
        account.epgIdOtt = "";
        account.epgIdHybrid = "";
        account.subscriptions = emptySubscriptions();
        accounts.put(account.passId, account);
        return account;
    }

    /** A new pass token for the account, which the authenticate service also accepts (fact "macros"). */
    private String issue(Account account) {
        Map<String, String> facts = new HashMap<>();
        facts.put("passId", account.passId);
        facts.put("macros", account.macroEligibility == null ? "" : account.macroEligibility);
        String token = backend.tokens.issue("pass", facts).token;
        lastTokens.put(account.passId, token);
        return token;
    }

    /** Every sign-in here is by password, partner or a token issued after one: auth level 2. */
    private static JsonObject authResponse(Account account, String token, String socialNetwork) {
        JsonObject userData = new JsonObject();
        userData.addProperty("accountId", account.accountId);
        userData.addProperty("email", account.email);
        userData.addProperty("auth_level", 2);
        userData.addProperty("activation_status", account.activationStatus);
        userData.addProperty("fname", account.firstName);
        userData.addProperty("lname", account.lastName);
        userData.addProperty("gender", account.gender);
        if (account.personId != null) {
            userData.addProperty("personId", account.personId);
        }
        userData.addProperty("isSubscriber", account.subscriber);
        userData.addProperty("macroEligibility", account.macroEligibility);
        userData.addProperty("microEligibility", account.microEligibility);
        userData.addProperty("epgid_OTT", account.epgIdOtt);
        userData.addProperty("epgid_hybrid", account.epgIdHybrid);
        if (socialNetwork != null) {
            userData.addProperty("social_network", socialNetwork);
            userData.addProperty("partner", socialNetwork);
        }
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", 0);
        response.addProperty("errorMessage", "");
        response.addProperty("passId", account.passId);
        response.addProperty("passToken", token);
        response.add("userData", userData);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    private static JsonObject authError(int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", code);
        response.addProperty("errorMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    private static JsonObject emptySubscriptions() {
        JsonObject subscriptions = new JsonObject();
        subscriptions.add("data", new JsonArray());
        return subscriptions;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    // ---- HTTP helpers

    private void html(Request request, String page, Map<String, String> values) throws IOException {
        String html = new String(Files.readAllBytes(new File(backend.data.dir, "passsdk/pages/" + page + ".html").toPath()), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> value : values.entrySet()) {
            boolean raw = value.getKey().equals("authenticate") || value.getKey().equals("base");
            html = html.replace("{" + value.getKey() + "}", raw ? value.getValue() : escape(value.getValue()));
        }
        request.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String body(Request request) throws IOException {
        InputStream in = request.exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String cookie(Request request, String name) {
        String header = request.header("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                    return cookie.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
