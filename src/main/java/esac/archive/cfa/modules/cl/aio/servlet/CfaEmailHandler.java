/*
 * Sends the subject and message parameters of a contact form as a plain text email, then forwards
 * to a success or error page. GET and POST both run processRequest. It builds a JavaMail session
 * for a fixed SMTP host and sends from a fixed sender to the address given by
 * EnvironmentDefs.getMAILTO, then forwards to html/contact_success.shtml. Address and messaging
 * failures set an ErrorMessage request attribute and forward to html/contact_error.shtml instead.
 * Any other exception is logged and rethrown as a ServletException.
 */
package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.modules.cl.aio.servlet.AIOServlet;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaEmailHandler extends AIOServlet {

	private static final long	serialVersionUID		= -2929894259190817771L;

	private static final String	MAIL_SMTP_HOST			= "smtp.relay.example";

	private static final String	CONTACT_MAIL_FROM		= "contact-form@relay.example";

	private static Logger		logger					= Logger.getLogger(CfaEmailHandler.class);

	protected final void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, javax.servlet.ServletException {

		try {
			logger.info("Into CsaEmailHandler.processRequest()");

			// Contact feedback via email
			RequestDispatcher dispatcher;

			String err = "html/contact_error.shtml";
			String succ = "html/contact_success.shtml";

			String subject = request.getParameter("subject");
			String message = request.getParameter("message");

			try {
				// A new mail Session is created for each request, with the SMTP host as its only
				// property.
				Properties props = new Properties();
				props.setProperty("mail.smtp.host", MAIL_SMTP_HOST);
				Session session = Session.getInstance(props);
				MimeMessage msg = new MimeMessage(session);
				msg.setText(message);
				msg.setSubject(subject);
				msg.setFrom(new InternetAddress(CONTACT_MAIL_FROM));
				logger.debug("mail to: " + EnvironmentDefs.getMAILTO());
				msg
						.addRecipient(Message.RecipientType.TO, new InternetAddress(EnvironmentDefs
								.getMAILTO()));
				Transport.send(msg);
			}
			catch (AddressException ex) {
				// AddressException is a subtype of MessagingException, so it must be caught first
				// to get its own fixed message.
				request.setAttribute("ErrorMessage", "Wrong email address");
				dispatcher = request.getRequestDispatcher(err);
				dispatcher.forward(request, response);
				return;
			}
			catch (MessagingException ex) {
				// Other mail failures put their own message text on the error page.
				request.setAttribute("ErrorMessage", ex.getMessage());
				dispatcher = request.getRequestDispatcher(err);
				dispatcher.forward(request, response);
				return;
			}
			// Forwarding to the success page happens only after Transport.send returns. The
			// returns above keep a failed send from also forwarding here.
			dispatcher = request.getRequestDispatcher(succ);
			dispatcher.forward(request, response);

			logger.info("End of CsaEmailHandler.processRequest()");
		}
		catch (Exception e) {
			logger.error("Exception in CsaEmailHandler.processRequest()", e);
			throw new ServletException(e);
		}

	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 */
	public final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Into CsaEmailServlet.doGet()");
		}
		processRequest(request, response);
	} // end doGet

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 */
	public final void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Into CsaEmailServlet.doPost()");
		}
		// POST reuses doGet. Both methods are final, so subclasses cannot change this routing.
		doGet(request, response);
	} // end doPost
} // end CfaEmailHandler
