<%@ include file="../common/bps_top.jspf" %>
<%@ include file="../common/appointment.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
