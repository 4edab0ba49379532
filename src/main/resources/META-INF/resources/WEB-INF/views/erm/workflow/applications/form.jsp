<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="back" value="${fn:replace(requestScope['javax.servlet.forward.request_uri'], '/get/', '/edit/')}"/>
<jsp:include page="/WEB-INF/views/bps/header.jsp"><jsp:param name="title" value="${info.fullNameWithTitle}"/></jsp:include>
<p><a href="${back}"><spring:message code="erm.pages.workflow.back"/></a></p>
<h1><c:out value="${info.fullNameWithTitle}"/></h1>
<form id="info" method="post" action="<c:url value='/erm/workflow/applications/save'/>">
<input type="hidden" name="id" value="${info.id}"><input type="hidden" name="fullName" value="<c:out value='${info.fullName}'/>">
<table>
<c:forEach var="s" items="title,gender,locale">
<tr><td><spring:message code="${s == 'locale' ? 'erm.pages.workflow.language' : 'erm.pages.'.concat(s)}"/></td><td><select name="${s}"><option value=""></option>
<c:forEach var="o" items="${s == 'locale' ? langs : requestScope[s]}"><option value="${o.id}" ${o.id == info[s] ? 'selected' : ''}><c:out value="${o.label}"/></option></c:forEach></select></td></tr>
</c:forEach>
<c:forEach var="f" items="firstName,secondName,lastName,email,phone,birthday,birthPlace,street,zipCode,place,land">
<tr><td><spring:message code="erm.pages.${f}"/></td><td><input name="${f}" value="<c:out value='${info[f]}'/>"></td></tr>
</c:forEach>
<tr><td><spring:message code="erm.pages.agreement"/></td><td><input type="checkbox" name="agreement" value="true" ${info.agreement ? 'checked' : ''}><input type="hidden" name="_agreement" value="on"></td></tr>
</table>
<button><spring:message code="erm.pages.workflow.save"/></button>
</form>
<script>
/* the handler answers 200 without a body: post, then go back to the application */
document.getElementById('info').addEventListener('submit', function (e) {
	e.preventDefault();
	fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))}).then(function (res) {
		if (res.ok) location.href = '${back}';
	});
});
</script>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
