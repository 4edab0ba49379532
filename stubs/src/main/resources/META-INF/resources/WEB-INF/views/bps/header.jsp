<%-- Stand-in for the host platform: page header (home link, user, flash messages, script for class="bps-ajax" forms).
     Include: <jsp:include page="/WEB-INF/views/bps/header.jsp"><jsp:param name="title" value="..."/></jsp:include> --%>
<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${empty param.title ? 'BPS' : param.title}"/></title>
<style>.bps-error{color:#b00020}.bps-flash{padding:.4em;border:1px solid #999}</style>
<script>
/* A form with class "bps-ajax" is posted by fetch (multipart FormData, with the pressed button's
   name). A JSON answer {"redirect": url} opens url (relative urls from the application root);
   {"errors": [{"field", "message"}]} puts each message into the form's element
   data-error-for="<field>", or, for global errors and fields without such an element, into the
   form's element with class "bps-errors" (added at the top of the form when missing). Other answers
   (e.g. a redirect to a page) are followed. */
var bpsRoot = '${pageContext.request.contextPath}/';
document.addEventListener('submit', function (e) {
	var form = e.target;
	if (!form.classList.contains('bps-ajax')) return;
	e.preventDefault();
	var data = new FormData(form);
	if (e.submitter && e.submitter.name) data.append(e.submitter.name, e.submitter.value);
	fetch(form.action, {method: 'POST', body: data}).then(function (res) {
		if ((res.headers.get('Content-Type') || '').indexOf('json') < 0) {
			location.href = res.url;
			return;
		}
		return res.json().then(function (json) {
			if (json.redirect) {
				location.href = /^(\/|[a-z]+:)/i.test(json.redirect) ? json.redirect : bpsRoot + json.redirect;
				return;
			}
			var box = form.querySelector('.bps-errors');
			if (!box) {
				box = document.createElement('div');
				box.className = 'bps-errors bps-error';
				form.insertBefore(box, form.firstChild);
			}
			box.textContent = '';
			form.querySelectorAll('[data-error-for]').forEach(function (el) { el.textContent = ''; });
			(json.errors || []).forEach(function (err) {
				var el = err.field && form.querySelector('[data-error-for="' + err.field + '"]');
				if (el) {
					el.textContent = err.message;
				} else {
					var line = document.createElement('div');
					line.textContent = err.message;
					box.appendChild(line);
				}
			});
		});
	});
});
</script>
</head>
<body>
<header>
<a href="<c:url value='/'/>"><spring:message code="bps.home"/></a>
<c:if test="${not empty pageContext.request.userPrincipal}">
| <c:out value="${pageContext.request.userPrincipal.name}"/> | <a href="<c:url value='/logout'/>"><spring:message code="bps.logout"/></a>
</c:if>
</header>
<c:if test="${not empty flasherror}"><p class="bps-flash bps-error"><c:out value="${flasherror}"/></p></c:if>
<c:if test="${not empty flashmessage}"><p class="bps-flash"><c:out value="${flashmessage}"/></p></c:if>
<main>
