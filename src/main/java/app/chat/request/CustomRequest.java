/*
 * Generic request whose action is the domain URL itself, carrying a name and an arbitrary payload
 * that both take part in equality.
 */
package app.chat.request;

import java.util.Objects;

public class CustomRequest extends BaseRequest {

   private static final String TAG= CustomRequest.class.getSimpleName();

   private String name;
   private Object payload = null;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      // getClass() makes subclasses unequal to this class; the payload's own equals decides
      // whether payloads match.
      if (o == null || getClass() != o.getClass()) {
         return false;
      }
      if (!super.equals(o)) {
         return false;
      }
      CustomRequest that = (CustomRequest) o;
      return Objects.equals(name, that.name) && Objects.equals(payload, that.payload);
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), name, payload);
   }

   @Override
   public void setAction(String domainUrl) {
      action = domainUrl;
   }

   public String getName() {
      return this.name;
   }


   public Object getPayload() {
      return this.payload;
   }

   public void setName(String _s) {
      this.name = _s;
   }

   public void setPayload(Object value) {
      this.payload = value;
   }

   @Override
   public String toString() {
      // Plain concatenation: action "svc/" and name "Ping" give "svc/Ping", and a null name prints
      // as "null".
      return action + name;
   }

}
