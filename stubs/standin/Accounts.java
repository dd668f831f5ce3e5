// Stand-in for the VPN service's account store, which its API (/v1/...) and its daily check-in share
// as one service's would: each account's balance in bytes and its connect token, keyed on the
// account part (before ':') of the request's Authorization header.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts {

    static final class Account {
        long balance;
        final String connectToken = UUID.randomUUID().toString();
        /** The daily check-in: when the account last checked in (ms), and its days in a row. */
        long lastCheckin;
        int checkinDays;
        /** The timed check-in: when the account last made one (ms). */
        long lastTimedCheckin;
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private Accounts() {
    }

    /** The account that the request names, made on its first request. */
    static synchronized Account of(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String id = authorization == null ? "" : authorization.split(":", 2)[0];
        Account account = ACCOUNTS.get(id);
        if (account == null) {
            account = new Account();
            ACCOUNTS.put(id, account);
        }
        return account;
    }
}
